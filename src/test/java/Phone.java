import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's phone without a window, and the game's frames run on it as the MIDlet runs them. */
final class Phone
{
    private static Graphics screen;

    /** A new canvas on the stage, its first frame run: the new-game prompt is open. */
    static GameCanvas start() throws Exception
    {
        if (screen == null)
        {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final FontManager fonts = new J2SEFontManager();
            EmulatorContext context = new EmulatorContext()
            {
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return this.deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public java.io.InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                    DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
            screen = Image.createImage(240, 320).getGraphics();
        }
        GameCanvas canvas = new GameCanvas();
        frames(canvas, 1);
        return canvas;
    }

    /** Run frames: the canvas's tick, then its paint. */
    static void frames(GameCanvas canvas, int count)
    {
        for (int i = 0; i < count; i++)
        {
            canvas.tick();
            canvas.paint(screen);
        }
    }

    /** Press a key, then run one frame. */
    static void press(GameCanvas canvas, int keyCode)
    {
        canvas.keyPressed(keyCode);
        frames(canvas, 1);
    }

    /** The text of a prompt box that ScreenFactory.showMessage opened. */
    static String promptText(Layer prompt) throws Exception
    {
        java.lang.reflect.Field text = prompt.getClass().getDeclaredField("val$promptText");
        text.setAccessible(true);
        return (String) text.get(prompt);
    }
}
