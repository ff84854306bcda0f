/*
 * Walks the three pause choices in one game: help at 0 scrolls and returns to play, continue at 1
 * resumes, and quit at 2 destroys the MIDlet. It also checks that hideNotify pauses on continue,
 * and that select there acts on release, not on press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseMenuHelpContinueQuitAndTheMenuThatHidingOpens() {
        Phone.menu();
        GameCanvas game = Phone.play(0);
        Phone.press(Phone.SOFT_LEFT);
        assertPaused(game, 0);
        Phone.press(Phone.SELECT);
        assertFalse("help shown", Phone.is(game, "helpHidden"));
        int top = Phone.num(game, "helpScroll");
        // Down and 8 each scroll help by 5, and up scrolls back by 5.
        Phone.press(Phone.DOWN);
        Phone.press('8');
        assertEquals(top - 10, Phone.num(game, "helpScroll"));
        Phone.press(Phone.UP);
        assertEquals(top - 5, Phone.num(game, "helpScroll"));
        Phone.press(Phone.SOFT_RIGHT);
        assertPlaying(game);

        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        assertPaused(game, 1);
        Phone.press(Phone.SELECT);
        assertPlaying(game);

        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press('5');
        Phone.press(Phone.LEFT);
        assertPaused(game, 0);
        Phone.press(Phone.SOFT_RIGHT);
        assertPlaying(game);
        // Losing the screen pauses the game with continue, choice 1, already chosen.
        game.hideNotify();
        assertPaused(game, 1);
        // With select only held down the MIDlet is still there; the release is what continues
        // play.
        Phone.down(Phone.SELECT);
        assertNotNull("继续 quit", MIDlet1.instance);
        Phone.up(Phone.SELECT);
        assertPlaying(game);

        Phone.press(Phone.SOFT_LEFT);
        Phone.press('4');
        Phone.press(Phone.RIGHT);
        assertPaused(game, 2);
        // On quit, key 6 destroys the MIDlet on key down.
        Phone.down('6');
        assertNull(MIDlet1.instance);
    }

    /**
     * Paused means the menu is up, updating is off and the cursor is on the given choice.
     */
    private static void assertPaused(GameCanvas game, int choice) {
        assertTrue(Phone.is(game, "menuActive"));
        assertFalse(Phone.is(game, "updating"));
        assertEquals(choice, Phone.num(game, "menuChoice"));
    }

    private static void assertPlaying(GameCanvas game) {
        assertFalse(Phone.is(game, "menuActive"));
        assertTrue(Phone.is(game, "updating"));
    }
}
