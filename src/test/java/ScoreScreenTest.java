/*
 * Drives the score screen through Phone key presses and frame steps and reads the player's waiting
 * flag, which stays true while the screen is open, along with the totals the screen adds when it
 * leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The score tally: the first press reveals every line, the next leaves; with no key it leaves by itself. */
public class ScoreScreenTest
{
    @Test
    public void twoPressesLeaveWithTheStageTotalAdded() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor.player.killCount = 5;
        GameCanvas.stageDrops = 3;
        GameCanvas.totalScore = 1000;
        Actor.player.waiting = true;
        ScreenFactory.showScoreScreen(canvas, Actor.player, null);
        Phone.press(canvas, GameCanvas.KEY_NUM5);
        assertTrue(Actor.player.waiting);
        Phone.press(canvas, -7);
        assertFalse(Actor.player.waiting);
        // The expected 21800 is 1000 of earlier score, plus the 20000 stage total, plus 100 for
        // each of the 5 kills and 100 for each of the 3 drops; the drop count is then reset to 0.
        assertEquals(1000 + 20000 + 5 * 100 + 3 * 100, GameCanvas.totalScore);
        assertEquals(0, GameCanvas.stageDrops);
    }

    @Test
    public void withNoKeyItLeavesAfter150Frames() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor.player.waiting = true;
        ScreenFactory.showScoreScreen(canvas, Actor.player, null);
        // On frame 150 the screen is still open, and the 151st frame closes it.
        Phone.frames(canvas, 150);
        assertTrue(Actor.player.waiting);
        Phone.frames(canvas, 1);
        assertFalse(Actor.player.waiting);
        assertEquals(20000, GameCanvas.totalScore);
    }
}
