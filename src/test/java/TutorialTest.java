/*
 * Opens the tutorial over the player and plays it with Phone key presses and frames. It checks
 * that closing the tutorial clears the player's waiting flag and puts the player back on the
 * ground with action 0. This holds whether the eight steps run out or the skip key cuts a move
 * short.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tutorial: each step's key plays its move, the next step starts when the move has ended. */
public class TutorialTest
{
    @Test
    public void theEightKeysInOrderEndItWithThePlayerOnTheGround() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor player = Actor.player;
        player.waiting = true;
        ScreenFactory.showTutorial(canvas, player, null);
        Layer tutorial = canvas.getTopLayer();
        int[] keys = {GameCanvas.KEY_NUM2, GameCanvas.KEY_NUM4, GameCanvas.KEY_NUM6, GameCanvas.KEY_NUM8,
                GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM3, GameCanvas.KEY_NUM0, GameCanvas.KEY_NUM9};
        for (int i = 0; i < keys.length; i++)
        {
            assertTrue("open at step " + i, player.waiting);
            Phone.press(canvas, keys[i]);
            // Forty frames give each move time to end, because the next step starts only after
            // that.
            Phone.frames(canvas, 40);
        }
        assertFalse(player.waiting);
        assertNotSame(tutorial, canvas.getTopLayer());
        assertEquals(player.groundY, player.y);
        assertEquals(0, player.action);
    }

    @Test
    public void theSkipKeyEndsItInTheMiddleOfAMove() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor player = Actor.player;
        player.waiting = true;
        ScreenFactory.showTutorial(canvas, player, null);
        Phone.press(canvas, GameCanvas.KEY_NUM2);
        // Two frames into the KEY_NUM2 move, the player is still moving and above the ground,
        // which y < groundY shows.
        Phone.frames(canvas, 2);
        assertTrue(player.moving && player.y < player.groundY);
        Phone.press(canvas, -7);
        assertFalse(player.waiting);
        assertEquals(player.groundY, player.y);
    }
}
