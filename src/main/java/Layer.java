import javax.microedition.lcdui.Graphics;

/**
 * Layer — one modal screen on the GameCanvas. Only the top open layer is updated each frame;
 * every open layer is painted over the world, bottom to top.
 */
public abstract class Layer
{
    /** The canvas this layer is shown on. */
    public GameCanvas canvas;
    /** The screen's name, as its creator gave it (may be null). */
    public String title;
    public int x;
    public int y;
    public int width;
    public int height;
    /** Free for the screen's own use: a row, an answer, a page or a text position. */
    public int cursor;

    public Layer(GameCanvas canvas, String title, int x, int y, int width, int height)
    {
        this.canvas = canvas;
        this.title = title;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Called once a frame while this layer is the top one. */
    public abstract void update();

    /** Called once a frame while this layer is open, after the world and the layers below it. */
    public abstract void paint(Graphics g);

    /** Takes this layer off its canvas. */
    public void close()
    {
        this.canvas.layers.removeElement(this);
    }

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }
}
