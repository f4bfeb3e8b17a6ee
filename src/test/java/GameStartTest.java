import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.Headless;

/** The start: MicroEmulator starts the MIDlet, whose canvas opens the new-game prompt over the stage. */
public class GameStartTest
{
    @Test
    public void theMidletOpensTheNewGamePrompt() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMIDlet"});
        Layer top = null;
        for (int wait = 0; wait < 100 && top == null; wait++)
        {
            Thread.sleep(50);
            top = GameCanvas.getInstance() == null ? null : GameCanvas.getInstance().getTopLayer();
        }
        assertEquals("newGame", top.title);
    }
}
