/*
 * Drives the credits screen on the emulated phone frame by frame and checks that it notifies the
 * waiting player and leaves the new-game prompt on top. The first test lets the pages run to the
 * end; the second ends them early with a key press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ending credits: pages cross-fade to the end and notify; F1 ends them at once. */
public class CreditsTest
{
    private static final String[] PAGES = {"第一页", "第二页", "第三页"};

    @Test
    public void threePagesRunToTheEndAndTheNotification() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor.player.waiting = true;
        ScreenFactory.showCredits(canvas, PAGES, true, Actor.player, null);
        Layer credits = canvas.getTopLayer();
        int frames = 0;
        // The 1000-frame cap makes a credits screen that never notifies fail at the assertions
        // below instead of looping forever.
        while (Actor.player.waiting && frames < 1000)
        {
            Phone.frames(canvas, 1);
            frames++;
        }
        assertFalse(Actor.player.waiting);
        // Cursor 2 is the index of the third and last page.
        assertEquals(2, credits.cursor);
        assertFalse(ScreenFactory.scrollActive);
        assertEquals("newGame", canvas.getTopLayer().title);
    }

    @Test
    public void theLeftSoftKeyEndsThemAtOnce() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor.player.waiting = true;
        ScreenFactory.showCredits(canvas, PAGES, true, Actor.player, null);
        Phone.frames(canvas, 5);
        assertTrue(Actor.player.waiting);
        // -6 is the left soft key, key bit 32; the press also runs one frame.
        Phone.press(canvas, -6);
        assertFalse(Actor.player.waiting);
        assertEquals("newGame", canvas.getTopLayer().title);
    }
}
