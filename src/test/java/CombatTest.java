/*
 * Drives combat on one running stage-one game that all the tests share. Before each test the game
 * is paused, the player reset and the enemies cleared. A test then places one foe in front of him,
 * resumes play and presses keys, while polls wait for the game thread to act. The tests cover
 * attack, dash, jump slash, block, shield, the special key, item boxes and levelling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CombatTest {

    /**
     * Created once in toPlay and kept, so anything freshScene does not reset carries over from one
     * test to the next.
     */
    private static GameCanvas game;
    private static PlayerArm player;

    @BeforeClass
    public static void toPlay() {
        Phone.menu();
        game = Phone.play(0);
        player = game.player;
    }

    /** Pauses, stands the player at the left with full hp and clears the stage of enemies. */
    @Before
    public void freshScene() {
        // States 1 and 2 count as standing; waiting for them lets an attack, jump or knockdown
        // left by the previous test finish before the reset.
        Phone.waitUntil("the player standing", 5000, () -> player.state == 1 || player.state == 2);
        Phone.press(Phone.SOFT_LEFT);
        player.reset(20, 60);
        Phone.clearEnemies(game);
    }

    @Test
    public void attackHurtsAnEnemyInReach() {
        Enemy foe = Phone.foe(game, 1, 20);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitUntil("the hit", 2000, () -> foe.health < 180);
        // Expects exactly one hit: the bandit's starting 180 health less the player's attackPower,
        // read by reflection.
        assertEquals(180 - Phone.num(player, "attackPower"), foe.health);
    }

    @Test
    public void dashRunsWithDustAndSlashesOnAttack() {
        Enemy foe = Phone.foe(game, 1, 30);
        Phone.press(Phone.SOFT_RIGHT);
        int x = player.x;
        // Two right presses in a row start the dash, state 3, whose dust picture must show on the
        // next paint.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(3, player.state);
        assertTrue("the dust", Phone.shows(game, game.dustRightImage));
        Phone.waitUntil("the run", 1000, () -> player.x >= x + 12);
        Phone.press(Phone.SELECT);
        // Attacking mid-dash switches to the dash slash, state 15.
        assertEquals(15, player.state);
        Phone.waitUntil("the dash slash", 2000, () -> foe.health < 180);
    }

    @Test
    public void jumpSlashRisesLaunchesAndLands() {
        Enemy foe = Phone.foe(game, 1, 20);
        Phone.press(Phone.SOFT_RIGHT);
        int ground = player.y;
        // Key 3 is the jump slash; the foe 20 pixels ahead is launched, state 9.
        Phone.press('3');
        Phone.waitUntil("the launch", 1000, () -> foe.state == 9);
        Phone.waitUntil("the top of the jump", 2000, () -> player.y == ground - 36);
        // While y rises to its top, drawY stays on the ground line.
        assertEquals(ground, player.drawY);
        Phone.waitUntil("the landing", 2000, () -> player.state == 1);
        assertEquals(ground, player.y);
    }

    @Test
    public void blockHeldStopsAnAttackFromTheFrontAndAnUnblockedOneHurts() {
        Phone.foe(game, 1, 12);
        Phone.press(Phone.SOFT_RIGHT);
        // Holding 8 keeps the block, state 17; the foe 12 pixels ahead attacks by itself, and
        // effectCount rising marks a blocked hit while hp stays at 200.
        Phone.down('8');
        assertEquals(17, player.state);
        Phone.waitUntil("a blocked attack", 3000, () -> player.effectCount > 0);
        assertEquals(200, player.hp);
        // Releasing 8 drops the block, so the next attack costs 6 hp.
        Phone.up('8');
        Phone.waitUntil("an attack that hurts", 3000, () -> player.hp < 200);
        assertEquals(194, player.hp);
    }

    @Test
    public void shieldCostsHpAndLaunchesTheEnemyBeside() {
        Enemy foe = Phone.foe(game, 1, 12);
        Phone.press(Phone.SOFT_RIGHT);
        // Key 2 raises the shield, state 16, taking 10 hp at once.
        Phone.press('2');
        assertEquals(16, player.state);
        assertEquals(190, player.hp);
        Phone.waitUntil("the launch", 2000, () -> foe.state == 9);
    }

    @Test
    public void nineKeyFirstShowsTheHintThenUsesTheSpecialTheEnergyPaysFor() {
        Enemy foe = Phone.foe(game, 1, 60);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(game.hintSeen);
        // The first press only shows the special's hint and sets hintSeen; the player keeps
        // standing and his energy is untouched.
        Phone.press('9');
        assertTrue(game.hintSeen);
        assertEquals(100, player.energy);
        assertEquals(1, player.state);
        // Each column gives the energy before pressing 9, the state expected and the energy left:
        // 100 gives state 10 and leaves 10 (cost 90), 60 gives 9 (cost 60), 30 gives 8 (cost 30),
        // and 29 pays for none, so the player stays in state 1 with 29.
        int[] energies = { 100, 60, 30, 29 };
        int[] specials = { 10, 9, 8, 1 };
        int[] left = { 10, 0, 0, 29 };
        for (int i = 0; i < energies.length; i++) {
            Phone.waitUntil("the player standing", 5000, () -> player.state == 1);
            player.energy = energies[i];
            Phone.press('9');
            assertEquals("energy " + energies[i], specials[i], player.state);
            assertEquals(left[i], player.energy);
        }
        assertTrue("the special hit", foe.health < 180);
    }

    @Test
    public void itemBoxBreaksIntoAPickupThatRestoresEnergyOrHp() {
        Enemy box = Phone.foe(game, 11, 5);
        player.hp = 100;
        player.energy = 0;
        Phone.press(Phone.SOFT_RIGHT);
        // Attacks until the box changes kind, six times at most; a kind from 12 to 15 is a pickup.
        for (int i = 0; i < 6 && box.kind == 11; i++) {
            attack();
        }
        int kind = box.kind;
        assertTrue("a pickup: " + kind, kind >= 12 && kind <= 15);
        attack();
        assertFalse("picked up", box.active);
        // Kinds 12 and 13 add 30 and 70 energy to 0; kinds 14 and 15 add 30 and 70 hp to 100.
        assertEquals(kind == 12 ? 30 : kind == 13 ? 70 : 0, player.energy);
        assertEquals(kind == 14 ? 130 : kind == 15 ? 170 : 100, player.hp);
    }

    @Test
    public void enoughExperienceRaisesTheLevelAndTheReach() {
        Enemy foe = Phone.foe(game, 1, 20);
        foe.health = 10;
        int level = player.level;
        // Sets experience 100 below (level + 1)² × 3000, e.g. 11900 at level 1, so the experience
        // for beating the 10-health foe pushes it over.
        player.exp = (level + 1) * (level + 1) * 3000 - 100;
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitUntil("the level up", 5000, () -> player.level == level + 1);
        assertEquals(14, player.state);
        // State 14 is the level-up; attackPower becomes level × 5 + 10, e.g. 20 at level 2.
        assertEquals(player.level * 5 + 10, Phone.num(player, "attackPower"));
    }

    /**
     * Waits for the attack to start and then for the player to stand again, so two calls in a row
     * never overlap.
     */
    private static void attack() {
        Phone.press(Phone.SELECT);
        Phone.waitUntil("the attack", 1000, () -> player.state != 1);
        Phone.waitUntil("the end of the attack", 2000, () -> player.state == 1);
    }
}
