/*
 * Moving left from the first menu item reaches exit, and select destroys the MIDlet, clearing
 * MIDlet1.instance.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitFromTheMainMenuDestroysTheMidlet() {
        Phone.menu();
        Phone.press(Phone.LEFT);
        Phone.down(Phone.SELECT);
        assertNull(MIDlet1.instance);
    }
}
