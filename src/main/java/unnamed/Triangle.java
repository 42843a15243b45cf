package unnamed;

/**
 * Three-cornered face. Corner order decides which side passes the winding test, and Mesh sets that
 * order when loading.
 */
public final class Triangle extends Face
{
    /**
     * Triangle vertices.
     */
    public Vertex corner0, corner1, corner2;

    /**
     * Vertex texture coordinates.
     */
    public byte u0, v0, u1, v1, u2, v2;

    /**
     * Creates a triangle and initialises the face from its corners.
     */
    public Triangle(Vertex corner0, Vertex corner1, Vertex corner2)
    {
        this.corner0 = corner0;
        this.corner1 = corner1;
        this.corner2 = corner2;

        init(corner0,corner1,corner2);
    }

    /**
     * Sets texture coordinates.
     */
    public final void setUvs(byte u0, byte v0, byte u1, byte v1,
                             byte u2, byte v2)
    {
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
        this.u2 = u2;
        this.v2 = v2;
    }

    /**
     * Returns the extent (maximum minus minimum) of three values.
     */
    private static int span(int a, int b, int c)
    {
        // Example: span(4, -2, 7) is 9.
        int least = a, most = a;

        if (b < least)
        {
            least = b;
        }
        else if (b >= most)
        {
            most = b;
        }

        if (c < least)
        {
            least = c;
        }
        else if (c >= most)
        {
            most = c;
        }

        return most - least;
    }

    /**
     * Draws the triangle. If the texture asks for perspective correction and
     * the 2D bounding box of the triangle is bigger than 45 pixels, the
     * perspective-correct routine is used, otherwise the affine one.
     */
    public final void draw(Renderer renderer, Texture texture)
    {
        if (texture.perspective &&
                (span(corner0.screenX, corner1.screenX, corner2.screenX) > 45 ||
                span(corner0.screenY, corner1.screenY, corner2.screenY) > 45))
        {
            // Texture coordinates are signed bytes; & 0xFF gives them back as 0..255.
            Texture.drawPerspective(renderer, texture,
                    corner0, u0 & 0xFF, v0 & 0xFF,
                    corner1, u1 & 0xFF, v1 & 0xFF, corner2, u2 & 0xFF, v2 & 0xFF);

        }
        else
        {
            Texture.drawAffine(renderer, texture,
                    corner0, u0 & 0xFF, v0 & 0xFF,
                    corner1, u1 & 0xFF, v1 & 0xFF, corner2, u2 & 0xFF, v2 & 0xFF);
        }
    }

    /**
     * Returns true if polygon fits into drawing area specified by vertices.
     */
    public final boolean isVisible(int left, int top, int right, int bottom)
    {
        // clockwise order
        if ((corner0.screenX - corner1.screenX) * (corner1.screenY - corner2.screenY)
                <= (corner0.screenY - corner1.screenY) * (corner1.screenX - corner2.screenX)) return false;

        // check for lies in backward of the camera
        depth = (corner0.screenZ + corner1.screenZ + corner2.screenZ) / 3;

        // Division by 3 truncates toward zero. This depth stays in the face as the renderer's sort
        // key; positive means behind the camera. Zero-area faces already fail the winding check.
        if (depth > 0) return false;

        // check for lies out of screen
        if (corner0.screenX <= left && corner1.screenX <= left && corner2.screenX <= left) return false;
        // Dropped only when all corners lie past the same edge; faces crossing an edge are kept.
        if (corner0.screenY <= top && corner1.screenY <= top && corner2.screenY <= top) return false;
        if (corner0.screenX >= right && corner1.screenX >= right && corner2.screenX >= right) return false;
        if (corner0.screenY >= bottom && corner1.screenY >= bottom && corner2.screenY >= bottom) return false;

        return true;
    }

}
