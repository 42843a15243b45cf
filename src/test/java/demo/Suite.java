package demo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the built suite in MicroEmulator, headless, with the device stand-in: presses its keys as
 * the emulator does and reads what reaches its screen.
 */
public final class Suite
{
    static final int WIDTH = 176, HEIGHT = 220;

    /**
     * Starts demo.Main anew from the suite JAR and returns it once it draws; the loop of a canvas
     * left by an earlier start is stopped first.
     */
    public static Object start() throws Exception
    {
        if (MIDletBridge.getCurrentMIDlet() != null)
        {
            Object canvas = get(MIDletBridge.getCurrentMIDlet(), "myCanvas");
            Field running = canvas.getClass().getDeclaredField("running");
            running.setAccessible(true);
            running.setBoolean(canvas, false);
        }
        Headless.main(new String[] {"--device", "phone/device.xml", "target/morph-demo.jar"});
        for (int i = 0; i < 100 && DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() == null; i++)
        {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Presses the device key of the given code, holds it for the given time (the emulator adds
     * 50 ms to a release) and waits for the frames after its release.
     */
    static void press(int keyCode, int millis) throws InterruptedException
    {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements(); )
        {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getKeyCode() == keyCode)
            {
                input.buttonPressed(button, '\0');
                Thread.sleep(millis);
                input.buttonReleased(button, '\0');
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("the device has no key " + keyCode);
    }

    static int[] screen()
    {
        int[] pixels = new int[WIDTH * HEIGHT];
        ((Image) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage())
                .getRGB(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return pixels;
    }

    /**
     * Returns the bounding box {left, top, right, bottom} of the model's pixels, told from the
     * black background and the red HUD by their green; read until two frames agree.
     */
    static int[] model() throws InterruptedException
    {
        int[] last = null;
        while (true)
        {
            int[] box = {WIDTH, HEIGHT, -1, -1};
            int[] pixels = screen();
            for (int i = 0; i < pixels.length; i++)
            {
                if ((pixels[i] >> 8 & 0xFF) > 0x60)
                {
                    box[0] = Math.min(box[0], i % WIDTH);
                    box[1] = Math.min(box[1], i / WIDTH);
                    box[2] = Math.max(box[2], i % WIDTH);
                    box[3] = Math.max(box[3], i / WIDTH);
                }
            }
            if (Arrays.equals(box, last))
            {
                return box;
            }
            last = box;
            Thread.sleep(30);
        }
    }

    /**
     * Returns true if the screen shows the text as the HUD draws it: in red, in the small font,
     * at the given anchor point.
     */
    static boolean shows(String text, int x, int y, int anchor)
    {
        Image image = Image.createImage(WIDTH, HEIGHT);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, WIDTH, HEIGHT);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0xFF0000);
        graphics.drawString(text, x, y, anchor);
        int[] expected = new int[WIDTH * HEIGHT];
        image.getRGB(expected, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        int[] pixels = screen();
        for (int i = 0; i < expected.length; i++)
        {
            if ((expected[i] & 0xFFFFFF) != 0 && expected[i] != pixels[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a field, static or not, of the suite's own classes.
     */
    public static Object get(Object object, String name) throws Exception
    {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
