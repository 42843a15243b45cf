package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Texture image and the rasterizer that maps it onto screen triangles.
 */
public final class Texture
{
    /**
     * RGB texels, row by row.
     */
    private final int[] texels;

    private final int width, height;

    /**
     * True if large faces get perspective-correct mapping.
     */
    boolean perspective;

    Texture(int[] texels, int width, int height)
    {
        this.texels = texels;
        this.width = width;
        this.height = height;
    }

    /**
     * Loads a texture from an image resource; prints the error and returns null on failure.
     */
    public static Texture load(String name)
    {
        try
        {
            Image image = Image.createImage(name);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] texels = new int[width * height];
            image.getRGB(texels, 0, width, 0, 0, width, height);
            return new Texture(texels, width, height);
        }
        catch (Exception exception)
        {
            System.err.println("ERROR Texture.load: " + exception);
            return null;
        }
    }

    public final void setPerspective(boolean perspective)
    {
        this.perspective = perspective;
    }

    public final boolean isPerspective()
    {
        return perspective;
    }

    /**
     * Fills the screen triangle a, b, c with texels, u and v (0..255) interpolated linearly.
     */
    public static void drawAffine(Renderer renderer, Texture texture,
                                  Vertex a, int ua, int va,
                                  Vertex b, int ub, int vb,
                                  Vertex c, int uc, int vc)
    {
        fill(renderer, texture, false, a, ua, va, b, ub, vb, c, uc, vc);
    }

    /**
     * Fills the screen triangle a, b, c with texels, u/z, v/z and 1/z interpolated linearly and
     * divided back per pixel, z being the camera-space depth.
     */
    public static void drawPerspective(Renderer renderer, Texture texture,
                                       Vertex a, int ua, int va,
                                       Vertex b, int ub, int vb,
                                       Vertex c, int uc, int vc)
    {
        fill(renderer, texture, true, a, ua, va, b, ub, vb, c, uc, vc);
    }

    /**
     * Fills the pixels whose centres lie inside the triangle, clipped to the buffer. A pixel on a
     * left or top edge belongs to the triangle, one on a right or bottom edge does not, so faces
     * that share an edge leave no gap and do not overlap.
     */
    private static void fill(Renderer renderer, Texture texture, boolean perspective,
                             Vertex a, int ua, int va,
                             Vertex b, int ub, int vb,
                             Vertex c, int uc, int vc)
    {
        float x0 = a.screenX, y0 = a.screenY;
        float x1 = b.screenX - x0, y1 = b.screenY - y0;
        float x2 = c.screenX - x0, y2 = c.screenY - y0;
        float area = x1 * y2 - x2 * y1;

        if (area == 0)
        {
            return;
        }

        // Weights 1/z (depth 0 or behind the camera counts as 1), or 1 for affine mapping; the
        // mapped values and the weight change linearly across the screen.
        float wa = perspective ? 1f / Math.max(1, -a.screenZ) : 1;
        float wb = perspective ? 1f / Math.max(1, -b.screenZ) : 1;
        float wc = perspective ? 1f / Math.max(1, -c.screenZ) : 1;

        float[] u = gradient(ua * wa, ub * wb, uc * wc, x1, y1, x2, y2, area);
        float[] v = gradient(va * wa, vb * wb, vc * wc, x1, y1, x2, y2, area);
        float[] w = gradient(wa, wb, wc, x1, y1, x2, y2, area);

        int[] pixels = renderer.pixels;
        int width = renderer.width;
        int top = Math.max(0, (int) Math.ceil(Math.min(y0, Math.min(b.screenY, c.screenY)) - .5f));
        int bottom = Math.min(renderer.height,
                (int) Math.ceil(Math.max(y0, Math.max(b.screenY, c.screenY)) - .5f));

        Vertex[] corners = {a, b, c, a};

        for (int y = top; y < bottom; y++)
        {
            float centerY = y + .5f;
            float left = Float.MAX_VALUE, right = -Float.MAX_VALUE;

            for (int i = 0; i < 3; i++)
            {
                // Each edge is taken from its upper end, so both faces of a shared edge get the
                // same x.
                Vertex p = corners[i], q = corners[i + 1];
                if (p.screenY > q.screenY)
                {
                    p = q;
                    q = corners[i];
                }
                if (centerY >= p.screenY && centerY < q.screenY)
                {
                    float x = p.screenX + (centerY - p.screenY) * (q.screenX - p.screenX)
                            / (q.screenY - p.screenY);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }

            int end = Math.min(width, (int) Math.ceil(right - .5f));
            int row = y * width;
            float dy = centerY - y0;

            for (int x = Math.max(0, (int) Math.ceil(left - .5f)); x < end; x++)
            {
                float dx = x + .5f - x0;
                float weight = w[0] + w[1] * dx + w[2] * dy;
                int texelX = (int) ((u[0] + u[1] * dx + u[2] * dy) / weight) * texture.width >> 8;
                int texelY = (int) ((v[0] + v[1] * dx + v[2] * dy) / weight) * texture.height >> 8;
                texelX = Math.max(0, Math.min(texture.width - 1, texelX));
                texelY = Math.max(0, Math.min(texture.height - 1, texelY));
                pixels[row + x] = texture.texels[texelY * texture.width + texelX];
            }
        }
    }

    /**
     * Returns the value at the first corner and its change per pixel along x and y, for values
     * q0, q1, q2 at the corners, the other two corners being (x1, y1) and (x2, y2) from the first.
     */
    private static float[] gradient(float q0, float q1, float q2,
                                    float x1, float y1, float x2, float y2, float area)
    {
        return new float[] {q0,
                ((q1 - q0) * y2 - (q2 - q0) * y1) / area,
                ((q2 - q0) * x1 - (q1 - q0) * x2) / area};
    }
}
