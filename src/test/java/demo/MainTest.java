/*
 * Drives the MIDlet end to end through Suite. Each test starts demo.Main afresh in the headless
 * emulator, presses device keys by code and judges the result from the screen: the bounding box of
 * the model's pixels, and HUD strings matched pixel for pixel. A few fields and methods are
 * reached by reflection. Box comparisons rely on Suite.model waiting until two reads agree, so a
 * press has settled before the next read. Suite.start stops the previous canvas loop, so a test
 * can count on the start state that startShowsModelAndHud checks.
 */
package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The MIDlet's jobs, run as a user runs them: demo.Main started in the emulator, keys in, screen
 * out.
 */
public class MainTest
{
    /**
     * Anchor for text placed by its top-left corner, as the rot and frame lines at the top-left of
     * the HUD are.
     */
    static final int LEFT = Graphics.LEFT | Graphics.TOP;
    /**
     * Anchor for text placed by its bottom-right corner; used with (WIDTH, HEIGHT), it finds the
     * mapping label in the screen's bottom-right corner.
     */
    static final int CORNER = Graphics.RIGHT | Graphics.BOTTOM;

    @Test
    public void startShowsModelAndHud() throws Exception
    {
        Object main = Suite.start();
        int[] model = Suite.model();
        // The box must reach within 40 pixels of both sides (136 is 176 minus 40) and within 60 of
        // top and bottom (160 is 220 minus 60), so the first frame fills most of the screen.
        assertTrue(model[0] < 40 && model[2] > 136 && model[1] < 60 && model[3] > 160);
        assertTrue(Suite.shows("rot", 0, 0, LEFT));
        assertTrue(Suite.shows("frame 0.0", 0, 20, LEFT));
        assertTrue(Suite.shows("AFFINE", Suite.WIDTH, Suite.HEIGHT, CORNER));
        boolean fps = false;
        // The frame rate is not known beforehand, so each count from 0 to 1999 is tried until one
        // matches the right-aligned text at the top-right; the loop stops at the first match.
        for (int count = 0; count < 2000 && !fps; count++)
        {
            fps = Suite.shows("fps " + count, Suite.WIDTH, 0, Graphics.RIGHT | Graphics.TOP);
        }
        assertTrue(fps);
        // The platform calls startApp again on resume: no second loop starts. Loops of earlier
        // starts may still wait in their flushGraphics, so only new ones count.
        Set<Thread> loops = loops();
        // startApp is invoked on the running instance as the platform does on resume; the 200 ms
        // sleep gives any new loop thread time to show in the stack dump.
        main.getClass().getMethod("startApp").invoke(main);
        Thread.sleep(200);
        Set<Thread> after = loops();
        // Threads that were already looping before the call are removed, so only threads started
        // by this second startApp are left to count.
        after.removeAll(loops);
        assertEquals(0, after.size());
    }

    /**
     * Loop threads are found by their stacks: a thread counts if its current stack trace contains
     * demo.MainCanvas.run, so one that has left run does not.
     */
    static Set<Thread> loops()
    {
        Set<Thread> loops = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
        {
            if (Arrays.toString(thread.getValue()).contains("demo.MainCanvas.run"))
            {
                loops.add(thread.getKey());
            }
        }
        return loops;
    }

    @Test
    public void rotateKeysTurnModelInPlace() throws Exception
    {
        Suite.start();
        // Frame 1 is not square, so no quarter turn looks the same.
        Suite.press(35, 0);
        // The negative codes are the device's own keys; 50, 52, 54, 56, 49 and 51 are the MIDP
        // codes of keys 2, 4, 6, 8, 1 and 3. Every one must change the box.
        int[] keys = {-1, -2, -3, -4, 50, 52, 54, 56, 49, 51};
        for (int i = 0; i < keys.length; i++)
        {
            int[] before = Suite.model();
            Suite.press(keys[i], 0);
            int[] after = Suite.model();
            assertFalse("key " + keys[i], Arrays.equals(before, after));
            // Turning keeps the model in place: after every key, the box centre must stay within
            // 35 pixels of the screen centre (88, 110). With int arguments these calls resolve to
            // the double overload, so 35 is a tolerance.
            assertEquals(88, (after[0] + after[2]) / 2, 35);
            assertEquals(110, (after[1] + after[3]) / 2, 35);
        }
        assertTrue(Suite.shows("rot", 0, 0, LEFT));
    }

    @Test
    public void moveModeShiftsModel() throws Exception
    {
        Suite.start();
        // Key 5 (code 53) switches to move mode, and the HUD shows move; pressing it again at the
        // end brings back rot.
        Suite.press(53, 0);
        assertTrue(Suite.shows("move", 0, 0, LEFT));
        int[] start = Suite.model();
        // Each move is judged by the edge it must shift, against the box just before it: -3 and -4
        // by the right edge, and -1, -2, 2 and 8 by the bottom edge.
        Suite.press(-3, 0);
        int[] left = Suite.model();
        assertTrue(left[2] < start[2]);
        Suite.press(-4, 0);
        int[] right = Suite.model();
        assertTrue(right[2] > left[2]);
        Suite.press(-1, 0);
        int[] up = Suite.model();
        assertTrue(up[3] < right[3]);
        Suite.press(-2, 0);
        int[] down = Suite.model();
        assertTrue(down[3] > up[3]);
        // 2 and 8 move as up and down do, as they turn in rotate mode.
        Suite.press(50, 0);
        int[] two = Suite.model();
        assertTrue(two[3] < down[3]);
        Suite.press(56, 0);
        assertTrue(Suite.model()[3] > two[3]);
        // Farther first and longer: a tap of 1 that the emulator holds long could otherwise pass
        // the model behind the camera.
        Suite.press(51, 300);
        int[] far = Suite.model();
        // Key 3 (51), held for 300 ms, moves the model away, so the box narrows; key 1 (49) then
        // makes it wider than the far box.
        assertTrue(width(far) < width(down));
        Suite.press(49, 0);
        assertTrue(width(Suite.model()) > width(far));
        Suite.press(53, 0);
        assertTrue(Suite.shows("rot", 0, 0, LEFT));
    }

    @Test
    public void focalKeysScaleModel() throws Exception
    {
        Suite.start();
        int[] start = Suite.model();
        // -36 must enlarge the box and -37 shrink it, each judged against the box just before it.
        Suite.press(-36, 0);
        int[] larger = Suite.model();
        assertTrue(width(larger) > width(start));
        Suite.press(-37, 0);
        assertTrue(width(Suite.model()) < width(larger));
    }

    @Test
    public void rightSoftKeySwitchesPerspective() throws Exception
    {
        Suite.start();
        int[] affine = Suite.model();
        // -7 flips the texture mapping. The corner label changes to PERS while the box stays
        // equal, since only texels change and the outline does not.
        Suite.press(-7, 0);
        assertTrue(Suite.shows("PERS", Suite.WIDTH, Suite.HEIGHT, CORNER));
        assertArrayEquals(affine, Suite.model());
        Suite.press(-7, 0);
        assertTrue(Suite.shows("AFFINE", Suite.WIDTH, Suite.HEIGHT, CORNER));
    }

    @Test
    public void starAndPoundStepWholeFramesAndWrap() throws Exception
    {
        Object main = Suite.start();
        int[] first = Suite.model();
        // Even held for 300 ms, # (35) steps one whole frame, to frame 1.0, whose model is wider
        // than frame 0's.
        Suite.press(35, 300);
        assertTrue(Suite.shows("frame 1.0", 0, 20, LEFT));
        assertTrue(width(Suite.model()) > width(first));
        Suite.press(35, 0);
        int[] tall = Suite.model();
        assertTrue(height(tall) > height(first));
        Suite.press(35, 0);
        assertTrue(Suite.shows("frame 3.0", 0, 20, LEFT));
        // After three steps the HUD reads frame 3.0 but the box equals frame 0's, so the cycle has
        // three frames and stepping past the last wraps to the first.
        assertArrayEquals(first, Suite.model());
        for (int i = 0; i < 3; i++)
        {
            Suite.press(42, 0);
        }
        assertTrue(Suite.shows("frame 0.0", 0, 20, LEFT));
        // One * (42) below frame 0 lands on the last frame, so the box matches the tall frame 2.
        Suite.press(42, 0);
        assertArrayEquals(tall, Suite.model());
        // From part way between two frames below zero, # goes up to the next whole frame, passing none.
        Object canvas = Suite.get(main, "myCanvas");
        // frame is read raw, at 1024 per whole frame. Key 7 (55) leaves it below zero and off a
        // multiple of 1024; # must then reach a multiple of 1024 above it, less than one frame
        // away.
        Suite.press(55, 0);
        int below = (Integer) Suite.get(canvas, "frame");
        Suite.press(35, 0);
        int above = (Integer) Suite.get(canvas, "frame");
        assertTrue(below % 1024 != 0 && above % 1024 == 0 && above > below && above - below < 1024);
    }

    @Test
    public void sevenAndNineScrubBetweenFrames() throws Exception
    {
        Suite.start();
        int[] first = Suite.model();
        // A tap lasts some passes, each 34/1024 of a frame: 9 goes part way to the wide frame 1.
        Suite.press(57, 0);
        // Key 9 (57) moves the frame only part way, so the HUD no longer reads frame 0.0; the box
        // blends toward frame 1, wider and shorter than frame 0.
        assertFalse(Suite.shows("frame 0.0", 0, 20, LEFT));
        int[] scrubbed = Suite.model();
        assertTrue(width(scrubbed) > width(first) && height(scrubbed) < height(first));
        // Two taps of 7 go below zero, part way back from the tall last frame.
        Suite.press(55, 0);
        // Two taps of 7 go back past zero, where the model blends toward the tall last frame:
        // narrower and taller than frame 0.
        Suite.press(55, 0);
        int[] below = Suite.model();
        assertTrue(width(below) < width(first) && height(below) > height(first));
    }

    /**
     * Sizes are differences of the inclusive edges from Suite.model, one less than the pixel span;
     * the checks only compare them.
     */
    static int width(int[] box)
    {
        return box[2] - box[0];
    }

    static int height(int[] box)
    {
        return box[3] - box[1];
    }

    @Test
    public void getFileReadsWholeResourceOrNothing() throws Exception
    {
        Object main = Suite.start();
        // getFile is reached by reflection. It must return exactly the bytes of the resource file,
        // and for a missing name an empty array.
        java.lang.reflect.Method getFile = main.getClass().getMethod("getFile", String.class);
        byte[] expected = Files.readAllBytes(Paths.get("src/main/resources/res/animation.3d"));
        assertArrayEquals(expected, (byte[]) getFile.invoke(main, "/res/animation.3d"));
        assertEquals(0, ((byte[]) getFile.invoke(main, "/res/missing")).length);
    }

    @Test
    public void flagNegates() throws Exception
    {
        Object main = Suite.start();
        // flag is static, so invoke takes null as its target.
        java.lang.reflect.Method flag = main.getClass().getMethod("flag", boolean.class);
        assertEquals(Boolean.FALSE, flag.invoke(null, true));
        assertEquals(Boolean.TRUE, flag.invoke(null, false));
    }
}
