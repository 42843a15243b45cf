/*
 * Checks Camera's fixed-point turns against exact quarter turns and against drift over many small
 * steps, reading all twelve entries in row order through entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraTest
{
    static final int ONE = 16384;

    static int[] entries(Camera c)
    {
        return new int[] {c.m00, c.m01, c.m02, c.m03, c.m10, c.m11, c.m12, c.m13,
                c.m20, c.m21, c.m22, c.m23};
    }

    @Test
    public void quarterTurnsMapAxesAndKeepTranslation()
    {
        Camera camera = new Camera();
        assertArrayEquals(new int[] {ONE, 0, 0, 0, 0, ONE, 0, 0, 0, 0, ONE, 0}, entries(camera));

        // A 90 degree turn about X puts row 1 into row 2 and minus row 2 into row 1; the nonzero
        // translation shows that column 3 is left as it was.
        camera.m03 = 7;
        camera.m13 = -8;
        camera.m23 = -800;
        camera.rotateX(90);
        assertArrayEquals(new int[] {ONE, 0, 0, 7, 0, 0, -ONE, -8, 0, ONE, 0, -800}, entries(camera));

        camera = new Camera();
        camera.rotateY(90);
        assertArrayEquals(new int[] {0, 0, ONE, 0, 0, ONE, 0, 0, -ONE, 0, 0, 0}, entries(camera));

        // Turns compose: the next one acts on the view that the earlier left.
        camera.rotateZ(90);
        assertArrayEquals(new int[] {0, -ONE, 0, 0, 0, 0, ONE, 0, -ONE, 0, 0, 0}, entries(camera));
    }

    @Test
    public void fullTurnInSmallStepsReturnsToIdentity()
    {
        Camera camera = new Camera();
        // 72 steps of 5 degrees make a full turn about each axis, and the second loop undoes them
        // in reverse order. Each step rounds to whole units, so entries drift, and 164 allows
        // about 1% of ONE.
        for (int i = 0; i < 72; i++)
        {
            camera.rotateX(5);
            camera.rotateY(-5);
            camera.rotateZ(5);
        }
        for (int i = 0; i < 72; i++)
        {
            camera.rotateZ(-5);
            camera.rotateY(5);
            camera.rotateX(-5);
        }
        int[] identity = entries(new Camera());
        int[] entries = entries(camera);
        for (int i = 0; i < entries.length; i++)
        {
            assertEquals(identity[i], entries[i], 164);
        }
    }
}
