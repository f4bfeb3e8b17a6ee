/*
 * Checks the prompt box on the emulated phone: a kind-0 question stores its answer in
 * GameCanvas.choiceResults at its slot before notifying the asker, and kinds 1 and 2 close only on
 * their own soft key. The second test confirms the new-game prompt that the first frame opens and
 * expects state 10 with the game's values reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The prompt box: kind 0 takes confirm and back, kind 1 confirm only, kind 2 back only. */
public class MessageTest
{
    @Test
    public void eachKindTakesItsKeysAndTheAnswerIsInItsSlotBeforeTheNotification() throws Exception
    {
        GameCanvas canvas = Phone.start();
        Layer below = canvas.getTopLayer();
        final int[] answerSeen = {-1};
        // The subclass reads slot 3 inside notifyDone, so the check proves the answer was stored
        // before the notification.
        Actor asker = new Actor()
        {
            public void notifyDone()
            {
                answerSeen[0] = GameCanvas.choiceResults[3];
            }
        };
        ScreenFactory.showMessage(canvas, "是否进入教学？", 3, 0, false, asker, null);
        // KEY_NUM5 (bit 16) answers yes, 1; the back key -7 below answers no, 0.
        Phone.press(canvas, GameCanvas.KEY_NUM5);
        assertEquals(1, answerSeen[0]);
        ScreenFactory.showMessage(canvas, "是否进入教学？", 3, 0, false, asker, null);
        Phone.press(canvas, -7);
        assertEquals(0, answerSeen[0]);

        ScreenFactory.showMessage(canvas, "金币不足！", -1, 1, false, null, null);
        Layer confirmOnly = canvas.getTopLayer();
        // A confirm-only box ignores -7, so the same layer stays on top until -6 closes it.
        Phone.press(canvas, -7);
        assertSame(confirmOnly, canvas.getTopLayer());
        Phone.press(canvas, -6);
        assertSame(below, canvas.getTopLayer());

        ScreenFactory.showMessage(canvas, "返回", -1, 2, true, null, null);
        Layer backOnly = canvas.getTopLayer();
        Phone.press(canvas, -6);
        assertSame(backOnly, canvas.getTopLayer());
        Phone.press(canvas, -7);
        assertSame(below, canvas.getTopLayer());
    }

    @Test
    public void aConfirmedNewGamePromptStartsANewGame() throws Exception
    {
        GameCanvas canvas = Phone.start();
        // These values differ from what startNewGame sets (coins 200, levels and score 0), so the
        // assertions below show a reset happened.
        GameCanvas.coins = 0;
        GameCanvas.turbineLevel = 3;
        GameCanvas.totalScore = 5;
        Phone.press(canvas, -6);
        assertEquals(10, canvas.state);
        assertEquals(200, GameCanvas.coins);
        assertEquals(0, GameCanvas.turbineLevel);
        assertEquals(0, GameCanvas.totalScore);
        // The new game's first screen, the story, is open.
        assertNotNull(ScreenFactory.lines);
    }
}
