package demo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
    static public final Font SMALL_FONT =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static Display display;
    public static Main main;
    public static MainCanvas myCanvas;

    public void startApp()
    {
        main = this;
        display = Display.getDisplay(this);
        // The platform calls startApp again when it resumes the MIDlet; the canvas and its loop
        // go on, and the display shows the canvas again by itself.
        if (myCanvas == null)
        {
            myCanvas = new MainCanvas();
            display.setCurrent(myCanvas);
            myCanvas.start();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Returns the opposite of its argument.
     */
    public static boolean flag(boolean newFlag)
    {
        if (newFlag)
            return false;
        else
            return true;
    }

    /**
     * Reads a whole resource into one array. On any exception, a missing resource included, the
     * error is printed and an empty array is returned, never null.
     */
    public byte[] getFile(String name)
    {
        byte[] out = new byte[0];
        try
        {
            DataInputStream input =
                    new DataInputStream(getClass().getResourceAsStream(name));
            // available() may count fewer bytes than the resource has, so it is read to its end.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = input.read(); b != -1; b = input.read())
            {
                bytes.write(b);
            }
            out = bytes.toByteArray();
            input.close();
        }
        catch (Exception exception)
        {
            System.err.println("ERROR getFile " + exception);
        }
        return out;
    }

}
