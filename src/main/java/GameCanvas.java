import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * GameCanvas — the one screen of the game: the stage with the player and its entities, the modal
 * layers over it, the keys, images and sounds, and the game's state.
 * Each frame tick() moves the world, then the top open layer; paint() draws the world, then the open
 * layers bottom to top. The stage is a plain stand-in for the game's levels, which are not part of this
 * project: a background, two crates and the player.
 */
public class GameCanvas extends Canvas
{
    // ── Text ──────────────────────────────────────────────────────────────────
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int lineHeight = font.getHeight();
    /** Cell width of digit strip 22. */
    public static final int digitWidth = 8;

    // ── Game state ────────────────────────────────────────────────────────────
    public static int coins;
    /** Levels: turbine 0..3, arm 0..3, energy device 0..1, wrist 0..2; energy bullets 0..3. */
    public static int turbineLevel;
    public static int armLevel;
    public static int energyLevel;
    public static int wristLevel;
    public static int energyBullets;
    public static int stageDrops;
    public static int totalScore;
    public static boolean attackEnabled;
    public static int cameraX;
    public static int cameraY;
    public static String speaker;
    /** Answers of the kind-0 questions, by slot: 1 = yes, 0 = no. */
    public static int[] choiceResults = new int[8];
    /** The stage's entities; an empty slot is null. */
    public static Actor[] entities;
    public static EntityGroup[] entityGroups;

    private static GameCanvas instance;
    private static final Image[] images = new Image[64];
    private static Player sound;

    // ── Keys: the presses of this frame, and those that came in since it began ──
    private static final int[] KEY_CODES = {KEY_NUM4, -3, KEY_NUM6, -4, KEY_NUM2, -1, KEY_NUM8, -2,
            KEY_NUM5, -5, -6, -7, KEY_NUM3, KEY_NUM9, KEY_NUM0};
    private static final int[] KEY_BITS = {1, 1, 2, 2, 4, 4, 8, 8,
            16, 16, 32, 64, 8192, 32768, 65536};
    private static int keys;
    private static int newKeys;

    /** The open layers, bottom to top. */
    Vector layers = new Vector();
    public boolean newGameRequested;
    /** 0 = on the stage, the new-game prompt open; 10 = a new game, its screens one after another. */
    public int state;
    /** The new game's next screen. */
    private int step;

    public GameCanvas()
    {
        instance = this;
        Actor.player = new Actor().load(-1, 8, 0);
        this.startNewGame();
    }

    public static GameCanvas getInstance()
    {
        return instance;
    }

    // ── The frame ─────────────────────────────────────────────────────────────
    public void tick()
    {
        synchronized (GameCanvas.class)
        {
            keys = newKeys;
            newKeys = 0;
        }
        Actor.player.update();
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i] != null)
            {
                entities[i].update();
            }
        }
        Layer top = this.getTopLayer();
        if (top != null)
        {
            top.update();
        }

        if (this.state == 10)
        {
            this.nextScreen();
        }
        else if (this.getTopLayer() == null)
        {
            ScreenFactory.showMessage(this, "开始新游戏？", -1, 0, false, null, "newGame");
        }
    }

    protected void paint(Graphics g)
    {
        g.setFont(font);
        drawBackground(g, 1);
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i] != null)
            {
                entities[i].draw(g, entities[i].x - cameraX, entities[i].y - cameraY, false, false);
            }
        }
        Actor.player.draw(g, Actor.player.x - cameraX, Actor.player.y - cameraY, false, false);
        // A layer may close, or open the next one, while it paints.
        Layer[] open = new Layer[this.layers.size()];
        this.layers.copyInto(open);
        for (int i = 0; i < open.length; i++)
        {
            open[i].paint(g);
        }
    }

    protected void keyPressed(int keyCode)
    {
        for (int i = 0; i < KEY_CODES.length; i++)
        {
            if (KEY_CODES[i] == keyCode)
            {
                synchronized (GameCanvas.class)
                {
                    newKeys |= KEY_BITS[i];
                }
            }
        }
    }

    /** True when a key of the mask was pressed this frame. */
    public static boolean isKeyPressed(int mask)
    {
        return (keys & mask) != 0;
    }

    public static void clearKeys()
    {
        synchronized (GameCanvas.class)
        {
            keys = 0;
            newKeys = 0;
        }
    }

    // ── Layers ────────────────────────────────────────────────────────────────
    public void addLayer(Layer layer)
    {
        this.layers.addElement(layer);
    }

    /**
     * Put the layer on top of the open ones. The two flags are the screens' own and change nothing
     * here: every layer paints over those below it and only the top one takes keys.
     */
    public void openLayer(Layer layer, boolean first, boolean second)
    {
        this.layers.removeElement(layer);
        this.layers.addElement(layer);
    }

    public Layer getTopLayer()
    {
        return this.layers.isEmpty() ? null : (Layer) this.layers.lastElement();
    }

    // ── States ────────────────────────────────────────────────────────────────
    /** State 10 starts a new game when one was asked for. The flags and argument are not needed here. */
    public void changeState(int newState, boolean first, boolean second, boolean third, Object argument)
    {
        this.state = newState;
        if (newState == 10 && this.newGameRequested)
        {
            this.newGameRequested = false;
            this.startNewGame();
        }
    }

    private void startNewGame()
    {
        coins = 200;
        turbineLevel = 0;
        armLevel = 0;
        energyLevel = 0;
        wristLevel = 0;
        energyBullets = 0;
        stageDrops = 0;
        totalScore = 0;
        attackEnabled = false;
        this.step = 0;
        Actor player = Actor.player;
        player.x = 120;
        player.y = 250;
        player.groundY = 250;
        player.killCount = 0;
        player.waiting = false;
        player.moving = false;
        player.setAction(0);
        // Two crates on the stage, both in entity group 0.
        entities = new Actor[] {new Actor().load(0, 48, 0), new Actor().load(0, 48, 0)};
        entities[0].x = 40;
        entities[1].x = 200;
        entities[0].y = 250;
        entities[1].y = 250;
        entityGroups = new EntityGroup[] {new EntityGroup(new int[] {0, 1})};
    }

    /** Open the new game's next screen once the player no longer waits on the last one. */
    private void nextScreen()
    {
        Actor player = Actor.player;
        if (player.waiting)
        {
            return;
        }
        player.waiting = true;
        int screen = this.step++;
        if (screen == 2 && choiceResults[0] == 0)
        {
            // The tutorial was declined.
            screen = this.step++;
        }
        if (screen == 0)
        {
            ScreenFactory.showStory(this, "艾亚", "能源塔被敌人占领了，城市陷入了黑暗。^我必须在天亮之前夺回它。^涡轮装置已经准备好，出发吧！",
                    0, player, null);
        }
        else if (screen == 1)
        {
            ScreenFactory.showMessage(this, "是否进入教学？", 0, 0, false, player, null);
        }
        else if (screen == 2)
        {
            ScreenFactory.showTutorial(this, player, null);
        }
        else if (screen == 3)
        {
            ScreenFactory.showScoreScreen(this, player, null);
        }
        else if (screen == 4)
        {
            ScreenFactory.showUpgradeShop(this, player, null);
        }
        else if (screen == 5)
        {
            // The crates' group goes when its animation has played.
            Actor blast = new Actor().load(0, 48, 1);
            blast.loop = false;
            ScreenFactory.showEndScreen(this, blast, true, player, null);
        }
        else if (screen == 6)
        {
            ScreenFactory.showCredits(this, new String[] {"能源塔的灯光重新亮起。", "感谢游玩", "全体制作人员^敬上"},
                    true, player, null);
        }
        else
        {
            player.waiting = false;
            this.changeState(0, false, false, false, null);
        }
    }

    // ── Drawing helpers ───────────────────────────────────────────────────────
    /** Split text into lines no wider than width; br forces a break. Lines break between any two characters. */
    public static String[] wrapText(String text, Font f, int width, char br)
    {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == br)
            {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            }
            else if (f.substringWidth(text, start, i + 1 - start) > width)
            {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static Image getImage(int id)
    {
        if (images[id] == null)
        {
            try
            {
                images[id] = Image.createImage(GameCanvas.class.getResourceAsStream("/images/" + id + ".png"));
            }
            catch (IOException e)
            {
                throw new RuntimeException("image " + id + ": " + e);
            }
        }
        return images[id];
    }

    public static void releaseImage(int id)
    {
        images[id] = null;
    }

    /**
     * Draw text as cells of a strip image: a character's cell is its index in chars. Cells are
     * cellWidth x cellHeight, drawn with the given anchor, gap pixels apart, from x (align LEFT, the
     * only one used).
     */
    public static void drawDigits(Graphics g, Image strip, String text, String chars, int x, int y,
                                  int cellWidth, int cellHeight, int anchor, int gap, int align)
    {
        for (int i = 0; i < text.length(); i++)
        {
            int cell = chars.indexOf(text.charAt(i));
            g.drawRegion(strip, cell * cellWidth, 0, cellWidth, cellHeight, 0,
                    x + i * (cellWidth + gap), y, anchor);
        }
    }

    public static void drawBackground(Graphics g, int id)
    {
        g.drawImage(getImage(id), 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Dim the area: shade 2 lays half-transparent black over it (translucent is true in every call). */
    public static void drawMask(Graphics g, int x, int y, int width, int height, boolean translucent, int shade)
    {
        g.drawImage(createColorImage(((shade << 6) - 1) << 24, width, height), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static Image createColorImage(int argb, int width, int height)
    {
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++)
        {
            rgb[i] = argb;
        }
        return Image.createRGBImage(rgb, width, height, true);
    }

    /** The left soft key's label, bottom left. */
    public static void drawConfirmKey(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.drawString("确定", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
    }

    /** The right soft key's label, bottom right. */
    public static void drawBackKey(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.drawString("返回", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    // ── Sound ─────────────────────────────────────────────────────────────────
    /** Play sound id once; stopOther stops the sound still playing. A phone without sound plays on. */
    public static void playSound(int id, boolean stopOther)
    {
        if (stopOther && sound != null)
        {
            sound.close();
        }
        try
        {
            sound = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/sounds/" + id + ".wav"),
                    "audio/x-wav");
            sound.start();
        }
        catch (Exception e)
        {
            sound = null;
        }
    }

    /** The ending starts in silence: the sound still playing stops. */
    public static void prepareEnding()
    {
        if (sound != null)
        {
            sound.close();
            sound = null;
        }
    }

    public static int abs(int value)
    {
        return value < 0 ? -value : value;
    }
}
