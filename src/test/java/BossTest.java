/*
 * Plays stage one up to its boss and beats it with one attack, with its health set low and a
 * second enemy on screen. The test then waits for the stage to end and checks the three saved
 * records. Last, it checks that stage two starts with the saved experience.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {

    @Test
    public void beatingTheBossEndsTheStageSavesAndLoadsTheNext() throws Exception {
        Phone.menu();
        GameCanvas game = Phone.play(0);
        Phone.press(Phone.SOFT_LEFT);
        Enemy boss = Phone.foe(game, 7, 20);
        boss.health = 10;
        Enemy bandit = game.enemies[1];
        bandit.spawn(1, 100, 60);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitUntil("the boss beaten", 2000, () -> boss.defeated);
        assertTrue("the others knocked down with it", bandit.defeated);
        Phone.waitUntil("the stage's end", 10000, () -> game.levelEnding);
        Phone.waitUntil("the next stage", 10000, () -> game.stage == 2);
        // Records 1 to 3 each hold one int: the stage to continue from, the player's level and his
        // experience.
        assertEquals(2, Phone.record(1).readInt());
        assertEquals(game.player.level, Phone.record(2).readInt());
        assertEquals(2100, Phone.record(3).readInt());
        Phone.waitUntil("stage 2's intro", 10000, () -> game.levelIntros[1].equals(Phone.get(game, "currentText")));
        assertEquals(2100, game.player.exp);
    }
}
