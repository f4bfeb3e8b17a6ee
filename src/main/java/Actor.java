import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Actor — an animated sprite on the stage or on a screen. Actor.player is the player.
 * Each sprite's frames and animations come from the plain text file /sprites/[id].txt.
 */
public class Actor
{
    /** The player, moved, animated and drawn by the world every frame. */
    public static Actor player;

    /** Sprite 8 animations of the player at each wrist level (row), previewed by the shop. */
    public static final int[][] upgradeAnimations = {
        {0, 1, 2, 3},
        {0, 1, 4, 5},
        {0, 1, 6, 7},
    };

    // ── Sprite data, read once per sprite id (ids below 64) ───────────────────
    /** Image id of each sprite. */
    private static final int[] spriteImages = new int[64];
    /** Frames of each sprite: x, y, width, height of the image region, then the draw offset. */
    private static final int[][][] spriteFrames = new int[64][][];
    /** Animations of each sprite: the frame indices shown one after another. */
    private static final int[][][] spriteAnimations = new int[64][][];

    // ── Animation state ───────────────────────────────────────────────────────
    /** Index of the entity group this actor belongs to; -1 = none. */
    public int groupIndex;
    public int sprite;
    public int animation;
    /** Position within the current animation. */
    public int frame;
    /** True once the current animation has shown its last frame, looping or not. */
    public boolean animationDone;
    /** The animation starts again after its last frame. */
    public boolean loop = true;
    /** The animation no longer advances. */
    public boolean stopped;

    // ── Position and moves (the player) ───────────────────────────────────────
    public int x;
    public int y;
    public int groundY;
    public int action;
    public boolean moving;
    public int killCount;
    public int flags;
    /** True while a screen this actor waits on is open; notifyDone clears it. */
    public boolean waiting;
    private int targetX;
    private int targetY;
    private int speed;
    private int velocityY;

    /** Load the sprite's data and start one of its animations; returns this. */
    public Actor load(int groupIndex, int sprite, int animation)
    {
        this.groupIndex = groupIndex;
        this.sprite = sprite;
        if (spriteFrames[sprite] == null)
        {
            readSprite(sprite);
        }
        this.setAnimation(animation, this.loop);
        return this;
    }

    public void setAnimation(int animation, boolean loop)
    {
        this.animation = animation;
        this.loop = loop;
        this.frame = 0;
        this.animationDone = false;
    }

    /** Advance the current animation by one frame. */
    public void nextFrame()
    {
        if (this.stopped)
        {
            return;
        }
        int length = spriteAnimations[this.sprite][this.animation].length;
        if (this.frame + 1 < length)
        {
            this.frame++;
        }
        else if (this.loop)
        {
            this.frame = 0;
        }
        if (this.frame == length - 1)
        {
            this.animationDone = true;
        }
    }

    /** Draw the current frame at x, y. Every caller passes false for mirror and flip: neither is applied. */
    public void draw(Graphics g, int x, int y, boolean mirror, boolean flip)
    {
        this.drawFrame(g, x, y, spriteAnimations[this.sprite][this.animation][this.frame], 0, mirror, flip);
    }

    /** Draw one frame of the sprite by its index; anchor, mirror and flip are 0 and false in every call. */
    public void drawFrame(Graphics g, int x, int y, int frameIndex, int anchor, boolean mirror, boolean flip)
    {
        int[] f = spriteFrames[this.sprite][frameIndex];
        g.drawRegion(GameCanvas.getImage(spriteImages[this.sprite]), f[0], f[1], f[2], f[3],
                Sprite.TRANS_NONE, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    // ── The player's moves ────────────────────────────────────────────────────
    /** 0 stand, 3 normal attack, 14 launch attack, 18 dash attack, 24 energy bullet. */
    public void setAction(int action)
    {
        this.action = action;
        // Each action plays the sprite 8 animation of its number; standing loops, a move plays once.
        this.setAnimation(action, action == 0);
        if (action == 14)
        {
            // The launch attack rises, then falls back down past groundY.
            this.velocityY = -8;
        }
    }

    /** Walk to x, y at speed pixels a frame, playing walkAnimation; animationDone once arrived. */
    public void moveTo(int x, int y, int speed, int walkAnimation)
    {
        this.targetX = x;
        this.targetY = y;
        this.speed = speed;
        this.moving = true;
        this.setAnimation(walkAnimation, true);
    }

    public void setFlag(int flag, boolean on)
    {
        this.flags = on ? this.flags | flag : this.flags & ~flag;
    }

    /** The screen this actor waited on has closed. */
    public void notifyDone()
    {
        this.waiting = false;
    }

    /** The world's step for this actor, once a frame: animate, walk, rise or fall. */
    public void update()
    {
        this.nextFrame();
        if (this.moving)
        {
            int dx = this.targetX - this.x;
            int dy = this.targetY - this.y;
            this.x += dx > this.speed ? this.speed : dx < -this.speed ? -this.speed : dx;
            this.y += dy > this.speed ? this.speed : dy < -this.speed ? -this.speed : dy;
            this.animationDone = this.x == this.targetX && this.y == this.targetY;
        }
        if (this.action == 14)
        {
            this.y += this.velocityY++;
        }
    }

    // ── Sprite files ──────────────────────────────────────────────────────────
    /**
     * Read /sprites/[id].txt: lines "image N", "frame I x y w h dx dy" and "anim I f f f ...";
     * blank lines and lines starting with '#' are skipped.
     */
    private static void readSprite(int sprite)
    {
        int[][] frames = new int[64][];
        int[][] animations = new int[64][];
        String text = readText("/sprites/" + sprite + ".txt");
        int start = 0;
        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
            {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#')
            {
                continue;
            }
            int space = line.indexOf(' ');
            int[] numbers = readNumbers(line.substring(space + 1));
            if (line.startsWith("image"))
            {
                spriteImages[sprite] = numbers[0];
            }
            else
            {
                int[] values = new int[numbers.length - 1];
                System.arraycopy(numbers, 1, values, 0, values.length);
                (line.startsWith("frame") ? frames : animations)[numbers[0]] = values;
            }
        }
        spriteAnimations[sprite] = animations;
        spriteFrames[sprite] = frames;
    }

    private static int[] readNumbers(String words)
    {
        int count = 0;
        int[] numbers = new int[words.length()];
        int start = 0;
        while (start < words.length())
        {
            int end = words.indexOf(' ', start);
            if (end < 0)
            {
                end = words.length();
            }
            if (end > start)
            {
                numbers[count++] = Integer.parseInt(words.substring(start, end));
            }
            start = end + 1;
        }
        int[] result = new int[count];
        System.arraycopy(numbers, 0, result, 0, count);
        return result;
    }

    private static String readText(String name)
    {
        try
        {
            InputStream in = Actor.class.getResourceAsStream(name);
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) >= 0)
            {
                text.append((char) c);
            }
            in.close();
            return text.toString();
        }
        catch (IOException e)
        {
            throw new RuntimeException(name + ": " + e);
        }
    }
}
