package unnamed;

/**
 * View matrix: rows m0x, m1x and m2x of a 3x4 matrix in fixed point, where 16384 is 1. Column 3
 * is the translation.
 */
public final class Camera
{
    public int m00 = 16384, m01, m02, m03;
    public int m10, m11 = 16384, m12, m13;
    public int m20, m21, m22 = 16384, m23;

    /**
     * Turns the view by the given degrees about its X axis.
     */
    public final void rotateX(int degrees)
    {
        rotate(degrees, 1, 2);
    }

    /**
     * Turns the view by the given degrees about its Y axis.
     */
    public final void rotateY(int degrees)
    {
        rotate(degrees, 2, 0);
    }

    /**
     * Turns the view by the given degrees about its Z axis.
     */
    public final void rotateZ(int degrees)
    {
        rotate(degrees, 0, 1);
    }

    /**
     * Multiplies the 3x3 part from the left by a right-handed rotation in the plane of rows p and
     * q; the translation column stays. Each entry is rounded to the nearest unit.
     */
    private void rotate(int degrees, int p, int q)
    {
        int[] m = {m00, m01, m02, m10, m11, m12, m20, m21, m22};
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));

        for (int column = 0; column < 3; column++)
        {
            int a = m[p * 3 + column];
            int b = m[q * 3 + column];
            m[p * 3 + column] = (int) Math.floor(cos * a - sin * b + 0.5);
            m[q * 3 + column] = (int) Math.floor(sin * a + cos * b + 0.5);
        }

        m00 = m[0]; m01 = m[1]; m02 = m[2];
        m10 = m[3]; m11 = m[4]; m12 = m[5];
        m20 = m[6]; m21 = m[7]; m22 = m[8];
    }
}
