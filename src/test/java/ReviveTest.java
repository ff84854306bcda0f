/*
 * Brings the player to zero hp twice in one game. The first time the left soft key revives him
 * with full hp and play goes on. The second time the right soft key shows the title picture and
 * leads to the main menu, where select starts a new game screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ReviveTest {

    @Test
    public void atHpZeroTheLeftSoftKeyRevivesAndTheRightOneGoesBackToTheMenu() {
        Phone.menu();
        GameCanvas game = Phone.play(0);
        game.player.takeDamage(500);
        Phone.waitUntil("the revive prompt", 5000, () -> game.gameOverMode);
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(game.gameOverMode);
        assertEquals(200, game.player.hp);
        // Revival puts the player in state -50, and the test waits until he is back in state 1.
        assertEquals(-50, game.player.state);
        assertTrue(Phone.is(game, "updating"));

        Phone.waitUntil("the player up again", 5000, () -> game.player.state == 1);
        game.player.takeDamage(500);
        Phone.waitUntil("the revive prompt", 5000, () -> game.gameOverMode);
        Phone.press(Phone.SOFT_RIGHT);
        // The title picture counts as shown when its flat colour appears in a paint.
        Phone.waitUntil("the title picture", 3000, () -> Phone.shows(game, game.titleEndImage));
        Phone.waitUntil("the main menu", 10000, () -> Phone.current() instanceof GameCanvas2);
        GameCanvas2 menu = (GameCanvas2) Phone.current();
        assertEquals(2, Phone.num(menu, "screen"));
        assertTrue(Phone.shows(menu, (Image) Phone.get(menu, "fontImage")));
        Phone.press(Phone.SELECT);
        Phone.waitUntil("a new game", 5000, () -> Phone.current() instanceof GameCanvas);
        // A new game gets a fresh GameCanvas, not the one just left.
        assertNotSame(game, Phone.current());
    }
}
