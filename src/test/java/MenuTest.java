/*
 * Exercises the main menu that all its tests share: the cursor over five items with wrapping, the
 * help pages and their scrolling, and the about page. Each page returns to menu screen 2 with the
 * right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static GameCanvas2 menu;

    @BeforeClass
    public static void toTheMenu() {
        menu = Phone.menu();
    }

    @Test
    public void arrowsMoveAmongTheFiveItemsAndWrap() {
        // Right, down, 6 and 8 step forward, and left, up, 4 and 2 step back; from item 4 a step
        // forward wraps to 0, and from 0 a step back wraps to 4.
        int[] keys = { Phone.RIGHT, Phone.DOWN, '6', '8', Phone.RIGHT, Phone.LEFT, Phone.UP, '4', '2' };
        int[] items = { 1, 2, 3, 4, 0, 4, 3, 2, 1 };
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
            assertEquals("after key " + keys[i], items[i], Phone.num(menu, "menuIndex"));
        }
    }

    @Test
    public void helpPagesSwitchScrollAndGoBack() {
        // Item 2 opens help, screen 3, which keeps the page number in textIndex.
        Phone.choose(2);
        assertEquals(3, Phone.num(menu, "screen"));
        assertEquals(0, Phone.num(menu, "textIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.num(menu, "textIndex"));
        Phone.press(Phone.RIGHT);
        // Three pages that wrap: two rights then 6 go 0, 1, 2, 0, and left from 0 goes to 2.
        Phone.press('6');
        assertEquals(0, Phone.num(menu, "textIndex"));
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.num(menu, "textIndex"));
        int top = Phone.num(menu, "scrollOffset");
        // Holding down lowers scrollOffset and holding up raises it again; each hold only needs to
        // move it at least one step.
        Phone.hold(Phone.DOWN, 300);
        int scrolled = Phone.num(menu, "scrollOffset");
        assertTrue("scrolled down", scrolled < top);
        Phone.hold(Phone.UP, 100);
        assertTrue("scrolled up", Phone.num(menu, "scrollOffset") > scrolled);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.num(menu, "screen"));
    }

    @Test
    public void aboutPageAndBack() {
        Phone.choose(3);
        assertEquals(4, Phone.num(menu, "screen"));
        // Joined without separators, the about page's wrapped lines must give back the one service
        // line.
        assertEquals("客服电话：000-00000000", String.join("", (String[]) Phone.get(menu, "wrappedLines")));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.num(menu, "screen"));
    }
}
