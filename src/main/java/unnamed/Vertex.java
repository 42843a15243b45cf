/*
 * Holds a point's model coordinates, which loading and Morph write, and the screen position and
 * depth that Renderer.projectVertices fills in.
 */
package unnamed;

public final class Vertex
{
    public int x, y, z;

    /**
     * Projected screen position and camera-space depth.
     */
    public int screenX, screenY, screenZ;

    public Vertex()
    {
    }

    public Vertex(Vertex v)
    {
        set(v.x, v.y, v.z);
    }

    public Vertex(int x, int y, int z)
    {
        set(x, y, z);
    }

    public final void set(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

}
