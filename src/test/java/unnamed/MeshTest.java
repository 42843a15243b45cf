/*
 * Checks that meshes keep their corner sharing: copy must rebuild faces over its own new vertices,
 * and load must read a binary model written here, reversing the corner order while keeping each
 * corner's UVs. The load check runs through the emulator's class loader, so its results are
 * handled as Object and read with Suite.get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

import demo.Suite;

public class MeshTest
{
    @Test
    public void copySharesCornersAsTheOriginalAndIsIndependent()
    {
        Vertex[] v = {new Vertex(1, 2, 3), new Vertex(4, 5, 6), new Vertex(7, 8, 9),
                new Vertex(10, 11, 12)};
        Triangle triangle = new Triangle(v[2], v[0], v[1]);
        triangle.setUvs((byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6);
        Quad quad = new Quad(v[3], v[2], v[1], v[0]);
        quad.setUvs((byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12, (byte) 13, (byte) -1);
        Mesh mesh = new Mesh(v, new Face[] {triangle, quad});

        Mesh copy = mesh.copy();
        Vertex[] w = copy.getVertices();
        Triangle t = (Triangle) copy.faces[0];
        Quad q = (Quad) copy.faces[1];
        // Corners of the copy must be the copy's vertices at the original indices: triangle
        // corner0 and quad corner1 were both v[2], so both are w[2].
        assertSame(w[2], t.corner0);
        assertSame(w[1], t.corner2);
        assertSame(w[3], q.corner0);
        assertSame(w[0], q.corner3);
        assertSame(t.corner0, q.corner1);
        assertEquals(5, t.u2);
        assertEquals(-1, q.v3);
        assertEquals(null, copy.texture);

        // Changing a copied vertex leaves the original as it was, so the copy's vertices are new
        // objects.
        w[0].set(0, 0, 0);
        assertNotSame(v[0], w[0]);
        assertEquals(1, v[0].x);
        assertEquals(4, w[1].x);
    }

    /**
     * Loads a model that the test writes, through the suite's classes in the emulator, which
     * resolve resources as a phone does.
     */
    @Test
    public void loadReversesCornersWithTheirUvsAndPutsTrianglesFirst() throws Exception
    {
        Object main = Suite.start();
        File dir = new File("target/test-model");
        dir.mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "model.3d")));
        // The layout as written: an int frame count and a short vertex count, then three shorts
        // per vertex. Next comes a short triangle count, then per triangle three big-endian short
        // indices and three u,v byte pairs; quads follow in the same form with four of each.
        out.writeInt(1);
        out.writeShort(4);
        short[] coordinates = {1000, -3, 0, 0, 0, 0, 10, 10, 10, 20, 20, 20};
        for (int i = 0; i < coordinates.length; i++)
        {
            out.writeShort(coordinates[i]);
        }
        out.writeShort(1);
        out.write(new byte[] {0, 0, 0, 1, 0, 2, 10, 11, 20, 21, 30, 31});
        out.writeShort(1);
        out.write(new byte[] {0, 3, 0, 2, 0, 1, 0, 0, 40, 41, 50, 51, 60, 61, (byte) 200, 70});
        out.close();
        // Adding the directory to the MIDlet loader lets /model.3d resolve as a resource.
        MIDletClassLoader loader = (MIDletClassLoader) main.getClass().getClassLoader();
        loader.addURL(dir.toURI().toURL());

        Object[] frames = (Object[]) loader.loadClass("unnamed.Mesh")
                .getMethod("load", String.class, float.class, float.class, float.class)
                .invoke(null, "/model.3d", .5f, .5f, .5f);
        Object[] vertices = (Object[]) Suite.get(frames[0], "vertices");
        Object[] faces = (Object[]) Suite.get(frames[0], "faces");
        assertEquals(1, frames.length);
        // Coordinates are scaled by .5: 1000 gives 500, and -3 gives -1.
        assertEquals(500, Suite.get(vertices[0], "x"));
        assertEquals(-1, Suite.get(vertices[0], "y"));

        Object triangle = faces[0];
        assertEquals("unnamed.Triangle", triangle.getClass().getName());
        assertSame(vertices[2], Suite.get(triangle, "corner0"));
        assertSame(vertices[0], Suite.get(triangle, "corner2"));
        // The file's triangle 0,1,2 comes back as 2,1,0, and its pairs move with it: u0 is 30 from
        // corner 2's pair (30, 31), and v2 is 11 from corner 0's (10, 11).
        assertEquals((byte) 30, Suite.get(triangle, "u0"));
        assertEquals((byte) 11, Suite.get(triangle, "v2"));

        Object quad = faces[1];
        assertSame(vertices[0], Suite.get(quad, "corner0"));
        assertSame(vertices[3], Suite.get(quad, "corner3"));
        // The quad 3,2,1,0 reverses to 0,1,2,3: u0 is the byte 200 from vertex 0's pair, and v3 is
        // 41 from vertex 3's (40, 41).
        assertEquals((byte) 200, Suite.get(quad, "u0"));
        assertEquals((byte) 41, Suite.get(quad, "v3"));

        assertNull(loader.loadClass("unnamed.Mesh")
                .getMethod("load", String.class, float.class, float.class, float.class)
                .invoke(null, "/missing.3d", 1f, 1f, 1f));
    }
}
