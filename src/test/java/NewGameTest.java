/*
 * Follows a new game from the menu: the loading bar, the prologue typing storyTexts[0] in the
 * movie stage, and the stage intro scroll typing levelIntros[0]. It then checks that play starts
 * on stage one with 200 hp and the intro scroll gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void loadingThePrologueTheStageIntroThenPlay() {
        Phone.menu();
        Phone.press(Phone.SELECT);
        GameCanvas game = MIDlet1.instance.gameScreen;
        Phone.waitUntil("the game screen", 5000, () -> Phone.current() == game);
        Phone.waitUntil("the loading bar", 5000, () -> Phone.is(game, "loading") && Phone.num(game, "loadingOffset") > 0);
        Phone.waitUntil("the prologue typing", 10000, () -> Phone.is(game, "inMovieStage") && Phone.num(game, "textIndex") > 3);
        assertEquals(game.storyTexts[0], Phone.get(game, "currentText"));
        Phone.keysUntil("the stage intro", () -> Phone.is(game, "inIntroScroll"));
        Phone.waitUntil("the stage intro text", 10000, () -> game.levelIntros[0].equals(Phone.get(game, "currentText")));
        // Key presses go on until updating turns true, which happens only after the intro.
        Phone.keysUntil("play", () -> Phone.is(game, "updating"));
        assertEquals(1, game.stage);
        assertEquals(200, game.player.hp);
        assertFalse(Phone.is(game, "inIntroScroll"));
    }
}
