/*
 * Writes stage 2, level 2 and experience 12345 into save records 1 to 3, then picks Continue. It
 * expects stage two's intro, that level and experience, and attackPower 20.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueStartsTheSavedStageWithTheSavedLevelAndExperience() throws Exception {
        Phone.menu();
        Phone.save(1, 2);
        Phone.save(2, 2);
        Phone.save(3, 12345);
        GameCanvas game = Phone.play(1);
        assertEquals(2, game.stage);
        assertEquals(game.levelIntros[1], Phone.get(game, "currentText"));
        assertEquals(2, game.player.level);
        assertEquals(12345, game.player.exp);
        assertEquals(20, Phone.num(game.player, "attackPower"));
    }
}
