package demo;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import unnamed.Face;
import unnamed.Mesh;
import unnamed.Vertex;

public class MorphTest
{
    static Mesh frame(int x, int y, int z)
    {
        return new Mesh(new Vertex[] {new Vertex(x, y, z)}, new Face[0]);
    }

    static int[] at(Morph morph, int position)
    {
        morph.interpolate(position);
        Vertex v = morph.getResult().getVertices()[0];
        return new int[] {v.x, v.y, v.z};
    }

    @Test
    public void interpolatesBetweenNeighboursAndWrapsBothWays()
    {
        Mesh[] frames = {frame(0, 0, 0), frame(1024, 2048, 0), frame(4096, 0, -1024)};
        Morph morph = new Morph(frames, frames[0].copy());

        assertArrayEquals(new int[] {512, 1024, 0}, at(morph, 512));
        assertArrayEquals(new int[] {1024, 2048, 0}, at(morph, 1024));
        // Past the last frame the morph goes back to the first, and on round again.
        assertArrayEquals(new int[] {2048, 0, -512}, at(morph, 2560));
        assertArrayEquals(new int[] {1024, 2048, 0}, at(morph, 4 * 1024));
        // Below zero it runs backwards from the last frame.
        assertArrayEquals(new int[] {2048, 0, -512}, at(morph, -512));
        assertArrayEquals(new int[] {4096, 0, -1024}, at(morph, -4 * 1024));
        // The frames themselves stay as loaded.
        assertArrayEquals(new int[] {0, 0, 0}, new int[] {frames[0].getVertices()[0].x,
                frames[0].getVertices()[0].y, frames[0].getVertices()[0].z});
    }
}
