/*
 * Holds a mesh as an array of vertices shared by its triangle and quad faces, plus the texture the
 * renderer draws it with. load reads a frame count, then that many meshes. readMesh reads each one
 * as scaled vertices, then triangles, then quads, each face given as vertex indices and byte
 * texture coordinates. copy builds a new vertex array and rebuilds each face against it by
 * position. A copy can then be rewritten, for example by morphing, without touching the source.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a mesh: set of faces and the vertices they share, plus a texture.
 */
public class Mesh
{
    /**
     * Texture of this Mesh.
     */
    Texture texture;

    /**
     * Vertices of this Mesh.
     */
    Vertex[] vertices;

    /**
     * Faces of this Mesh.
     */
    Face[] faces;

    /**
     * The arrays are kept as given. Each face's corners must be entries of vertices, or copy
     * cannot find them.
     */
    public Mesh(Vertex[] vertices, Face[] faces)
    {
        this.vertices = vertices;
        this.faces = faces;
    }

    /**
     * Sets texture for this mesh.
     */
    public final void setTexture(Texture texture)
    {
        this.texture = texture;
    }

    /**
     * Returns vertex array of this mesh.
     */
    public final Vertex[] getVertices()
    {
        return vertices;
    }

    /**
     * Returns copy of this mesh. Texture will not be copied so the copy will
     * be texture-less;
     */
    public final Mesh copy()
    {
        Vertex[] v = vertices;
        Face[] p = faces;

        Vertex[] vCopy = new Vertex[v.length];

        for (int i = 0; i < vCopy.length; i++)
        {
            // Only x, y and z are copied; the screen fields start at zero until the next
            // projection.
            vCopy[i] = new Vertex(v[i]);
        }

        Face[] pCopy = new Face[p.length];

        for (int i = 0; i < pCopy.length; i++)
        {
            Face polygon = p[i];

            if (polygon instanceof Triangle)
            {
                Triangle t = (Triangle) polygon;

                // indexOf matches by reference; a corner missing from vertices gives -1, and
                // vCopy[-1] throws ArrayIndexOutOfBoundsException.
                int i1 = indexOf(v, t.corner0);
                int i2 = indexOf(v, t.corner1);
                int i3 = indexOf(v, t.corner2);

                Triangle tCopy = new Triangle(vCopy[i1], vCopy[i2], vCopy[i3]);
                tCopy.setUvs(t.u0, t.v0, t.u1, t.v1, t.u2, t.v2);
                pCopy[i] = tCopy;
            }

            // A face that is neither Triangle nor Quad leaves its slot in pCopy null.
            if (polygon instanceof Quad)
            {
                Quad q = (Quad) polygon;

                int i1 = indexOf(v, q.corner0);
                int i2 = indexOf(v, q.corner1);
                int i3 = indexOf(v, q.corner2);
                int i4 = indexOf(v, q.corner3);

                Quad qCopy = new Quad(vCopy[i1], vCopy[i2], vCopy[i3],
                        vCopy[i4]);
                qCopy.setUvs(q.u0, q.v0, q.u1, q.v1, q.u2, q.v2,
                        q.u3, q.v3);
                pCopy[i] = qCopy;
            }
        }

        // No texture is passed, so the copy has none until setTexture is called.
        return new Mesh(vCopy, pCopy);
    }

    /**
     * Linear search by identity, so copy costs faces times vertices comparisons.
     */
    private static int indexOf(Object[] array, Object item)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] == item) return i;
        }

        return -1;
    }

    public Mesh()
    {
    }

    // ----------------------------------------
    /**
     * Loads the mesh frames stored in the specified resource.
     */
    public static Mesh[] load(String resourceName,
                              float scaleX, float scaleY, float scaleZ)
    {
        InputStream is = null;
        DataInputStream dis = null;
        Mesh[] meshes = null;

        try
        {
            is = new Object().getClass().getResourceAsStream(resourceName);
            dis = new DataInputStream(is);

            // The first int is the frame count. A missing resource makes readInt throw, and load
            // returns null. A failure after this line returns the array with its remaining slots
            // null.
            meshes = new Mesh[dis.readInt()];

            for (int i = 0; i < meshes.length; i++)
            {
                meshes[i] = readMesh(dis, scaleX, scaleY, scaleZ);
            }
        }
        catch (Exception exception)
        {
            System.err.println("ERROR in Mesh.load: " + exception);
        }
        finally
        {
            try
            {
                dis.close();
                is.close();
            }
            catch (Exception exception)
            {
            }
        }

        return meshes;
    }

    /**
     * Internal method to read mesh from stream.
     */
    private static Mesh readMesh(DataInputStream dis,
                                 float scaleX, float scaleY,
                                 float scaleZ)
            throws IOException
    {
        // Counts are signed shorts; one above 32767 reads as negative, and the array creation
        // throws.
        Vertex[] vp = new Vertex[dis.readShort()];

        for (int v = 0; v < vp.length; v++)
        {
            // The stored short is scaled, then truncated toward zero: 7 * 0.5 gives 3, and -7
            // gives -3.
            int x = (int) (dis.readShort() * scaleX);
            int y = (int) (dis.readShort() * scaleY);
            int z = (int) (dis.readShort() * scaleZ);

            vp[v] = new Vertex(x, y, z);
        }

        Triangle[] triangles = new Triangle[dis.readShort()];

        for (int t = 0; t < triangles.length; t++)
        {
            short ca = dis.readShort();
            short cb = dis.readShort();
            short cc = dis.readShort();

            byte u2 = dis.readByte();
            byte v2 = dis.readByte();

            byte u1 = dis.readByte();
            byte v1 = dis.readByte();

            byte u0 = dis.readByte();
            byte v0 = dis.readByte();

            Vertex A = vp[ca];
            Vertex B = vp[cb];
            Vertex C = vp[cc];

            // Corners are passed in reverse file order, which flips the winding that isVisible
            // tests. Passing them in file order would cull the opposite faces.
            triangles[t] = new Triangle(C, B, A);

            // The first pair read goes with A, now corner2, so each texture coordinate stays with
            // the vertex it was stored with.
            triangles[t].setUvs(u0, v0, u1, v1, u2, v2);
        }

        Quad[] quads = new Quad[dis.readShort()];

        for (int q = 0; q < quads.length; q++)
        {
            short ca = dis.readShort();
            short cb = dis.readShort();
            short cc = dis.readShort();
            short cd = dis.readShort();

            byte u3 = dis.readByte();
            byte v3 = dis.readByte();

            byte u2 = dis.readByte();
            byte v2 = dis.readByte();

            byte u1 = dis.readByte();
            byte v1 = dis.readByte();

            byte u0 = dis.readByte();
            byte v0 = dis.readByte();

            Vertex A = vp[ca];
            Vertex B = vp[cb];
            Vertex C = vp[cc];
            Vertex D = vp[cd];

            // Same reversal for quads; Quad takes its face data from corners 0, 1 and 3.
            quads[q] = new Quad(D, C, B, A);
            quads[q].setUvs(u0, v0, u1, v1, u2, v2, u3, v3);
        }

        Face[] faces = new Face[triangles.length + quads.length];
        int n = 0;
        for (int i = 0; i < triangles.length; i++)
        {
            faces[n] = triangles[i];
            n++;
        }
        for (int i = 0; i < quads.length; i++)
        {
            faces[n] = quads[i];
            n++;
        }

        // Logs the vertex and face counts of each mesh read.
        System.out.println("Mesh вершин: " + vp.length + " полигонов: "
                + faces.length);

        return new Mesh(vp, faces);
    }
}
