/*
 * Follows start-up. The logo shows on screen 0 for at least ten frames, then the start screen, 1,
 * is painted into an off-screen image until scene 16 and its hint. Any key, here 7, then opens the
 * main menu on item 0 drawn in the menu font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TitleTest {

    @Test
    public void startAnimationReachesTheHintAndAKeyShowsTheMenu() {
        Phone.start();
        GameCanvas2 title = MIDlet1.instance.menuScreen;
        Phone.waitUntil("the logo's frames", 5000, () -> Phone.num(title, "frameCount") >= 10);
        assertEquals("the logo still shows", 0, Phone.num(title, "screen"));
        Phone.waitUntil("the start screen", 10000, () -> Phone.num(title, "screen") == 1);
        Image shot = Image.createImage(128, 160);
        long end = System.currentTimeMillis() + 10000;
        // The scenes move on as they are painted, so the loop paints until scene 16 or ten seconds
        // pass.
        while (Phone.num(title, "scene") != 16 && System.currentTimeMillis() < end) {
            title.paint(shot.getGraphics());
        }
        Phone.waitUntil("按任意键开始", 10000, () -> Phone.is(title, "showStartHint"));
        assertEquals(16, Phone.num(title, "scene"));
        Phone.press('7');
        Phone.waitUntil("the main menu", 5000, () -> Phone.num(title, "screen") == 2);
        assertEquals(0, Phone.num(title, "menuIndex"));
        assertTrue(Phone.shows(title, (Image) Phone.get(title, "fontImage")));
    }
}
