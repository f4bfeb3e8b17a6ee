import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The end animation: played once, then the actor is notified and, with clearItems, the sprite's group goes. */
public class EndScreenTest
{
    @Test
    public void theGroupsEntitiesGoAfterTheAnimationWithClearItemsAndStayWithout() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor.player.waiting = true;
        ScreenFactory.showEndScreen(canvas, breaking(), false, Actor.player, null);
        Phone.frames(canvas, 30);
        assertFalse(Actor.player.waiting);
        assertNotNull(GameCanvas.entities[0]);

        Actor.player.waiting = true;
        ScreenFactory.showEndScreen(canvas, breaking(), true, Actor.player, null);
        Phone.frames(canvas, 10);
        assertTrue(Actor.player.waiting);
        assertNotNull(GameCanvas.entities[0]);
        Phone.frames(canvas, 20);
        assertFalse(Actor.player.waiting);
        assertNull(GameCanvas.entities[0]);
        assertNull(GameCanvas.entities[1]);
    }

    /** The crates' breaking animation, played once, in their group 0, as the new game shows it. */
    private static Actor breaking()
    {
        Actor blast = new Actor().load(0, 48, 1);
        blast.loop = false;
        return blast;
    }
}
