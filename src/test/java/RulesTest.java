/*
 * Checks the game's rules by calling PlayerArm and Enemy directly, so every state change happens
 * inside the call under test. Phone.start runs once so the emulated platform is up. Each test then
 * gets a new canvas, player and eight cleared enemies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs, on a stage set up as GameCanvas.loadStage sets it up, with no game thread. */
public class RulesTest {

    private GameCanvas game;
    private PlayerArm player;

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Before
    public void stage() {
        game = new GameCanvas();
        // The same 128 × 160 size that Phone.shows paints into.
        game.screenWidth = 128;
        game.screenHeight = 160;
        player = new PlayerArm(game);
        game.player = player;
        game.enemies = new Enemy[8];
        Phone.clearEnemies(game);
        // Puts the player at (20, 60) with 200 hp, the full amount the hp tests start from.
        player.reset(20, 60);
    }

    @Test
    public void itemBoxTakesHitsUntilItBreaksIntoAPickup() {
        Enemy box = game.enemies[0];
        box.spawn(11, 40, 80);
        player.comboCount = 4;
        // A first hit leaves box kind 11 a box in state 101. The second breaks it into a pickup of
        // kind 12 to 15 with frame = kind − 12, state 0 and the player's combo count cleared.
        box.takeDamage(10, 4);
        assertEquals(11, box.kind);
        assertEquals(101, box.state);
        box.takeDamage(20, 4);
        assertTrue(box.kind >= 12 && box.kind <= 15);
        assertEquals(box.kind - 12, box.frame);
        assertEquals(0, box.state);
        assertEquals(0, player.comboCount);
    }

    @Test
    public void hitsStaggerOrLaunchByAttackAndKnockbackLaunchesAgain() {
        Enemy bandit = game.enemies[0];
        // Attacks 4 and 5 stagger (state 6), and 3, 6 and 7 launch (state 9). A bandit with
        // knockback set is launched even by attack 4, while kind 9 only staggers under attack 7.
        int[] attacks = { 4, 5, 3, 6, 7 };
        int[] states = { 6, 6, 9, 9, 9 };
        for (int i = 0; i < attacks.length; i++) {
            bandit.spawn(1, 40, 60);
            bandit.takeDamage(1, attacks[i]);
            assertEquals("attack " + attacks[i], states[i], bandit.state);
        }
        bandit.knockback = true;
        bandit.takeDamage(1, 4);
        assertEquals(9, bandit.state);
        Enemy boss3 = game.enemies[1];
        boss3.spawn(9, 40, 60);
        boss3.takeDamage(1, 7);
        assertEquals(6, boss3.state);
    }

    @Test
    public void bossHpBarFollowsHealthAndTheThirdBossFallsAtOnce() {
        Enemy boss = game.enemies[0];
        boss.spawn(8, 40, 60);
        // After 750 damage, kind 8's bar is 54 wide. Kind 9 takes 2500, falls at once in state 7
        // with the bar at 0 and gives 5000 exp, which leaves the player at level 1.
        boss.takeDamage(750, 4);
        assertEquals(54, game.bossHpWidth);
        boss.spawn(9, 40, 60);
        boss.takeDamage(2500, 4);
        assertEquals(0, game.bossHpWidth);
        assertTrue(boss.defeated);
        assertEquals(7, boss.state);
        assertEquals(5000, player.exp);
        assertEquals(1, player.level);
    }

    @Test
    public void moreThanFiveHitsInARowKnockThePlayerDown() {
        // Six hits in a row each stagger, state 11; the seventh knocks him down, state 12, and
        // resets hurtCount without killing him.
        for (int hit = 1; hit <= 6; hit++) {
            player.takeDamage(1);
            assertEquals("hit " + hit, 11, player.state);
        }
        player.takeDamage(1);
        assertEquals(12, player.state);
        assertEquals(0, player.hurtCount);
        assertFalse(player.dead);
    }

    @Test
    public void hpAtZeroKnocksThePlayerOut() {
        // 250 damage from 200 hp stops at 0, knocks him out and sets frameDelay to 120.
        player.takeDamage(250);
        assertEquals(0, player.hp);
        assertEquals(12, player.state);
        assertTrue(player.dead);
        assertEquals(120, game.frameDelay);
    }

    @Test
    public void shieldCostsHpWithoutStaggerAndTheFallenTakeNoDamage() {
        // Entering shield state 16 costs 10 hp. Damage while shielded still costs hp but keeps
        // state 16, and in state 12 damage costs nothing.
        player.setState(16);
        assertEquals(190, player.hp);
        player.takeDamage(30);
        assertEquals(160, player.hp);
        assertEquals(16, player.state);
        player.setState(12);
        player.takeDamage(30);
        assertEquals(160, player.hp);
    }

    @Test
    public void hpEnergyAndLevelAreCapped() {
        player.takeDamage(100);
        // hp is capped at 200, with hpBarFill then 81; energy is capped at 100.
        player.healHp(500);
        assertEquals(200, player.hp);
        assertEquals(81, game.hpBarFill);
        player.healEnergy(500);
        assertEquals(100, player.energy);
        player.energy = 10;
        // State 8 still takes its energy when only 10 is left, and energy ends at 0, not below.
        player.setState(8);
        assertEquals(0, player.energy);
        player.level = 4;
        // From level 4, 75000 exp meets 5² × 3000 = 75000 and gives level 5. Further exp keeps
        // level 5, and attackPower is 5 × 5 + 10 = 35.
        player.addExp(75000);
        assertEquals(5, player.level);
        player.addExp(1000000);
        assertEquals(5, player.level);
        assertEquals(35, Phone.num(player, "attackPower"));
    }

    @Test
    public void aHorseThatLandsHeadsForThePlayer() {
        // A horse, kind 5, at x 20 in state 10 with stateTimerMs 1500, left of the player at 90;
        // one update turns it to state 2 facing right, toward him.
        player.reset(90, 60);
        Enemy horse = game.enemies[0];
        horse.spawn(5, 20, 76);
        horse.setState(10);
        horse.stateTimerMs = 1500;
        horse.update();
        assertEquals(2, horse.state);
        assertFalse(horse.facingLeft);
    }

    @Test
    public void theBarrageHitsEachEnemyOncePerBeat() {
        Enemy foe = game.enemies[0];
        // The special state 10 runs on real time through updateWhileIn; the bandit ends at 171, 9
        // below its 180.
        foe.spawn(1, 60, 80);
        player.energy = 100;
        player.setState(10);
        updateWhileIn(10, 5000);
        assertEquals(171, foe.health);
    }

    @Test
    public void aBeatenEnemyTakesNoMoreHits() {
        Enemy beaten = game.enemies[0];
        Enemy standing = game.enemies[1];
        // Both bandits stand where the state-8 special reaches; only the one marked defeated must
        // keep its 180 health.
        beaten.spawn(1, player.x, player.y + 14);
        standing.spawn(1, player.x, player.y + 14);
        beaten.defeated = true;
        player.energy = 30;
        player.setState(8);
        updateWhileIn(8, 2000);
        assertEquals(180, beaten.health);
        assertTrue(standing.health < 180);
    }

    /** Updates the player every 20 ms while he stays in the state, for the given time at most. */
    private void updateWhileIn(int state, long millis) {
        // Stops as soon as the state changes or time runs out, so a state that never ends cannot
        // hang the test.
        long end = System.currentTimeMillis() + millis;
        while (player.state == state && System.currentTimeMillis() < end) {
            player.update();
            Phone.sleep(20);
        }
    }
}
