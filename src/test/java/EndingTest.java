import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EndingTest {

    @Test
    public void afterStageFoursBossTheEndingTextLeadsBackToTheMenu() throws Exception {
        Phone.menu();
        Phone.save(1, 4);
        GameCanvas game = Phone.play(1);
        Phone.press(Phone.SOFT_LEFT);
        Enemy boss = Phone.foe(game, 10, 10);
        boss.health = 10;
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitUntil("the boss beaten", 2000, () -> boss.defeated);
        Phone.waitUntil("the ending", 15000, () -> Phone.is(game, "endingMode"));
        assertEquals(game.endingTexts[1], Phone.get(game, "currentText"));
        assertEquals(1, Phone.record(1).readInt());
        Phone.keysUntil("the main menu", () -> Phone.current() instanceof GameCanvas2);
        GameCanvas2 menu = (GameCanvas2) Phone.current();
        assertEquals(2, Phone.num(menu, "screen"));
        assertTrue(Phone.shows(menu, (Image) Phone.get(menu, "fontImage")));
    }
}
