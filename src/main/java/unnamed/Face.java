package unnamed;

/**
 * A face of a mesh: the base of Triangle and Quad, which the renderer culls, sorts and draws.
 */
public abstract class Face
{
    /**
     * Camera-space depth written by isVisible; the renderer's sort key.
     */
    int depth;

    /**
     * The three corners that span the face.
     */
    Vertex vertex0, vertex1, vertex2;

    /**
     * Keeps the three corners that span the face.
     */
    final void init(Vertex vertex0, Vertex vertex1, Vertex vertex2)
    {
        this.vertex0 = vertex0;
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
    }

    /**
     * Draws the face into the renderer's pixels with the given texture.
     */
    public abstract void draw(Renderer renderer, Texture texture);

    /**
     * Returns true if the projected face is turned to the camera, lies in front of it and is not
     * wholly outside the given area; stores the face depth.
     */
    public abstract boolean isVisible(int left, int top, int right, int bottom);
}
