import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMIDlet — the game's start: it shows the one GameCanvas in full screen and runs its frames.
 */
public class GameMIDlet extends MIDlet implements Runnable
{
    public GameCanvas canvas;

    protected void startApp()
    {
        if (this.canvas == null)
        {
            this.canvas = new GameCanvas();
            this.canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this).start();
        }
    }

    /** The frame loop: 20 frames a second. */
    public void run()
    {
        while (true)
        {
            this.canvas.tick();
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
