/*
 * Beats stage four's boss from a save set to stage 4 and expects the ending text, the save set
 * back to stage 1 and a return to the main menu. A second run makes paint end the stage while a
 * blocking Random holds the game thread inside its update. It then releases the thread and expects
 * the ending to still play through to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        assertEquals(game.storyTexts[1], Phone.get(game, "currentText"));
        // The save goes back to stage 1 once the ending starts.
        assertEquals(1, Phone.record(1).readInt());
        Phone.keysUntil("the main menu", () -> Phone.current() instanceof GameCanvas2);
        GameCanvas2 menu = (GameCanvas2) Phone.current();
        assertEquals(2, Phone.num(menu, "screen"));
        assertTrue(Phone.shows(menu, (Image) Phone.get(menu, "fontImage")));

        // once more, with paint ending the stage while the game thread is inside its update
        Phone.save(1, 4);
        GameCanvas again = Phone.play(1);
        CountDownLatch updating = new CountDownLatch(1);
        CountDownLatch resume = new CountDownLatch(1);
        // holds the game thread inside updateGame where it draws the next enemy near the boss
        Phone.set(again, "random", new Random() {
            public int nextInt() {
                updating.countDown();
                try {
                    resume.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.nextInt();
            }
        });
        // This scroll position brings the view near the boss, so the game thread reaches the
        // blocking nextInt.
        again.scrollX = -69 * 16;
        assertTrue("the update", updating.await(10, TimeUnit.SECONDS));
        // With the game thread held, levelEnding and fadeComplete make the next paint end the
        // stage, which clears levelEnding.
        again.levelEnding = true;
        Phone.set(again, "fadeComplete", Boolean.TRUE);
        again.repaint();
        Phone.waitUntil("the stage's end in paint", 5000, () -> !again.levelEnding);
        // Only now is the game thread let go, to finish an update on a stage that paint has
        // already ended.
        resume.countDown();
        Phone.waitUntil("the ending text typing", 5000, () -> Phone.num(again, "textIndex") > 1);
        Phone.keysUntil("the main menu", () -> Phone.current() instanceof GameCanvas2);
    }
}
