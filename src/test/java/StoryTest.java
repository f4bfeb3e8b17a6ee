import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The story dialogue: 5 completes the bubble being typed, the next 5 turns to the next one. */
public class StoryTest
{
    @Test
    public void threeBubblesArePagedThroughToTheCloseAndTheNotification() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Actor.player.waiting = true;
        ScreenFactory.showStory(canvas, "艾亚", "第一行^第二行^第三行^第四行^第五行", 0, Actor.player, null);
        // Each bubble takes two presses: one completes it, one turns the page. A press counts once.
        int[] bubbleAfterPress = {0, 1, 1, 2, 2};
        for (int press = 0; press < bubbleAfterPress.length; press++)
        {
            Phone.press(canvas, GameCanvas.KEY_NUM5);
            Phone.frames(canvas, 3);
            assertEquals("after press " + press, bubbleAfterPress[press], ScreenFactory.bubbleIndex);
            assertTrue(Actor.player.waiting);
        }
        Phone.press(canvas, GameCanvas.KEY_NUM5);
        assertFalse(Actor.player.waiting);
        assertNull(ScreenFactory.lines);
        assertEquals("newGame", canvas.getTopLayer().title);
    }

    @Test
    public void linesBreakAtTheWidthAndAtTheBreakCharacter() throws Exception
    {
        Phone.start();
        int width = GameCanvas.font.stringWidth("一二三");
        String[] lines = GameCanvas.wrapText("一二三四五^六", GameCanvas.font, width, '^');
        assertEquals(3, lines.length);
        assertEquals("一二三", lines[0]);
        assertEquals("四五", lines[1]);
        assertEquals("六", lines[2]);
    }
}
