/*
 * Uses one new game to test walking. Keys 4 and 5 move left and right, up and 7 reach the top and
 * bottom of the ground band, and 1 moves up. A long hold on right scrolls the stage until its map
 * brings in a bandit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {

    @Test
    public void arrowsAndDigitsMoveWithinTheGroundBandAndWalkingRightScrolls() {
        Phone.menu();
        GameCanvas game = Phone.play(0);
        PlayerArm player = game.player;
        int x = player.x;
        Phone.hold('4', 200);
        assertTrue("moved left", player.x < x);
        assertTrue(player.facingLeft);
        Phone.hold(Phone.UP, 1500);
        // y is kept between groundTop − 40 and groundBottom − height, so long holds end exactly on
        // those bounds.
        assertEquals("top of the ground band", game.groundTop - 40, player.y);
        Phone.hold('7', 1500);
        assertEquals("bottom of the ground band", game.groundBottom - player.height, player.y);
        int y = player.y;
        Phone.hold('1', 200);
        assertTrue("moved up", player.y < y);
        Phone.hold(Phone.DOWN, 200);
        x = player.x;
        Phone.hold('5', 200);
        assertTrue("moved right", player.x > x);
        Phone.sleep(400);
        Phone.hold(Phone.RIGHT, 3000);
        assertTrue("scrolled", game.scrollX < -16);
        // Any active enemy of kind 1 counts as the bandit.
        boolean enemy = false;
        for (int i = 0; i < game.enemies.length; i++) {
            enemy |= game.enemies[i].active && game.enemies[i].kind == 1;
        }
        assertTrue("the stage map's bandit came", enemy);
    }
}
