/*
 * Checks Texture's rasterizer directly on screen coordinates: no gaps or overlaps on shared edges,
 * the same result for either winding, clipping to the buffer, and where perspective mapping
 * departs from affine. The texel values are small, distinct integers, so each pixel shows which
 * texel it got.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextureTest
{
    /**
     * Four texels: 1 2 above, 3 4 below.
     */
    static final Texture QUARTERS = new Texture(new int[] {1, 2, 3, 4}, 2, 2);

    static Vertex corner(int x, int y, int z)
    {
        Vertex vertex = new Vertex();
        vertex.screenX = x;
        vertex.screenY = y;
        vertex.screenZ = z;
        return vertex;
    }

    /**
     * Counts nonzero pixels; every QUARTERS texel is nonzero, so this counts the pixels drawn.
     */
    static int filled(Renderer renderer)
    {
        int count = 0;
        for (int i = 0; i < renderer.pixels.length; i++)
        {
            count += renderer.pixels[i] != 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void halvesOfASquareFillItWithItsTexelsOnce()
    {
        Vertex a = corner(0, 0, -100), b = corner(40, 0, -100);
        Vertex c = corner(40, 40, -100), d = corner(0, 40, -100);
        Renderer first = new Renderer(40, 40);
        Renderer second = new Renderer(40, 40);
        // The diagonal b-d is the right edge of the first half and the left edge of the second. In
        // row y it crosses at 39.5 - y, the centre of pixel 39 - y, so that pixel goes to the
        // second half only.
        Texture.drawAffine(first, QUARTERS, a, 0, 0, b, 255, 0, d, 0, 255);
        Texture.drawAffine(second, QUARTERS, b, 255, 0, c, 255, 255, d, 0, 255);

        // No pixel is left out on the shared diagonal, and none is filled twice.
        assertEquals(40 * 40, filled(first) + filled(second));
        // Here u is 255 * x / 40; at pixel 30 it is 194, and 194 * 2 >> 8 picks texel column 1.
        assertEquals(1, first.pixels[10 * 40 + 10]);
        assertEquals(2, first.pixels[5 * 40 + 30]);
        assertEquals(3, first.pixels[30 * 40 + 5]);
        assertEquals(4, second.pixels[30 * 40 + 30]);
    }

    @Test
    public void eitherWindingFillsTheSamePixels()
    {
        Vertex a = corner(3, 2, -100), b = corner(37, 11, -100), c = corner(12, 35, -100);
        Renderer clockwise = new Renderer(40, 40);
        Renderer counter = new Renderer(40, 40);
        Texture.drawPerspective(clockwise, QUARTERS, a, 0, 0, b, 255, 0, c, 0, 255);
        Texture.drawPerspective(counter, QUARTERS, a, 0, 0, c, 0, 255, b, 255, 0);
        // Swapping b and c flips the sign of area and of each gradient numerator, so the gradients
        // are unchanged.
        assertArrayEquals(clockwise.pixels, counter.pixels);
        assertTrue(filled(clockwise) > 300);
    }

    @Test
    public void facesPastTheEdgesOrTheCameraAreClipped()
    {
        Renderer renderer = new Renderer(40, 30);
        Texture.drawPerspective(renderer, QUARTERS, corner(-500, -80, 0), 0, 0,
                corner(900, -60, 50), 255, 0, corner(20, 700, -100), 0, 255);
        // The corners lie far outside the 40 by 30 buffer, and depths 0 and 50 weigh as 1; every
        // pixel is still filled.
        assertEquals(40 * 30, filled(renderer));
    }

    @Test
    public void perspectiveAgreesWithAffineAtCornersOnly()
    {
        // Texel x holds x, so a pixel tells the u it was mapped from.
        int[] ramp = new int[256];
        for (int i = 0; i < 256; i++)
        {
            ramp[i] = i;
        }
        Texture texture = new Texture(ramp, 256, 1);
        Vertex a = corner(0, 0, -100), b = corner(200, 0, -300), c = corner(0, 200, -100);
        Renderer affine = new Renderer(200, 200);
        Renderer perspective = new Renderer(200, 200);
        Texture.drawAffine(affine, texture, a, 0, 0, b, 255, 0, c, 0, 255);
        Texture.drawPerspective(perspective, texture, a, 0, 0, b, 255, 0, c, 0, 255);

        assertEquals(0, affine.pixels[0]);
        assertEquals(0, perspective.pixels[0]);
        assertEquals(253, affine.pixels[198], 1);
        // With weights 1/100, 1/300 and 1/100, pixel 198 gets u = (255 * .9925 / 300) / .0033833,
        // about 249, while affine gives 255 * 198.5 / 200, about 253.
        assertEquals(249, perspective.pixels[198], 1);
        // Halfway to the far corner, perspective maps only a quarter of u there.
        assertEquals(128, affine.pixels[50 * 200 + 100], 1);
        assertEquals(64, perspective.pixels[50 * 200 + 100], 1);
    }
}
