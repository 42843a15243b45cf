package unnamed;

/**
 * A four-cornered face drawn as two triangles split on the corner1-corner3 diagonal. Only corners
 * 0, 1 and 3 feed init and the winding test.
 */
public final class Quad extends Face
{
    /**
     * Quad vertices.
     */
    public Vertex corner0, corner1, corner2, corner3;

    /**
     * Vertex texture coordinates.
     */
    public byte u0, v0, u1, v1, u2, v2, u3, v3;

    /**
     * Creates a quad; the face is initialised from corners 0, 1 and 3.
     */
    public Quad(Vertex corner0, Vertex corner1,
                Vertex corner2, Vertex corner3)
    {
        this.corner0 = corner0;
        this.corner1 = corner1;
        this.corner2 = corner2;
        this.corner3 = corner3;

        init(corner0,corner1,corner3);
    }

    /**
     * Sets texture coordinates.
     */
    public final void setUvs(byte u0, byte v0, byte u1, byte v1,
                             byte u2, byte v2, byte u3, byte v3)
    {
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
        this.u2 = u2;
        this.v2 = v2;
        this.u3 = u3;
        this.v3 = v3;
    }

    /**
     * Returns the extent (maximum minus minimum) of four values.
     */
    private static int span(int a, int b, int c, int d)
    {
        // a starts as both bounds, so b and c can move only one of them; d is tested against both.
        // Example: span(3, 9, 1, 5) is 8.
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

        if (most<=d) most = d;
        if (least>=d) least= d;

        return most - least;
    }

    /**
     * Draws the quad as two triangles. If the texture asks for perspective
     * correction and the 2D bounding box of the quad is bigger than 45
     * pixels, the perspective-correct routine is used, otherwise the affine one.
     */
    public final void draw(Renderer renderer, Texture texture)
    {
        // Both triangles follow one test, so a quad is never drawn half perspective and half
        // affine.
        if (texture.perspective &&
                (span(corner0.screenX, corner1.screenX, corner2.screenX, corner3.screenX) > 45 ||
                span(corner0.screenY, corner1.screenY, corner2.screenY, corner3.screenY) > 45))
        {
            // Texture coordinates are stored as signed bytes; & 0xFF gives them back as 0..255.
            Texture.drawPerspective(renderer, texture,
                    corner0, u0 & 0xFF, v0 & 0xFF,
                    corner1, u1 & 0xFF, v1 & 0xFF, corner3, u3 & 0xFF, v3 & 0xFF);

            Texture.drawPerspective(renderer, texture,
                    corner1, u1 & 0xFF, v1 & 0xFF,
                    corner2, u2 & 0xFF, v2 & 0xFF, corner3, u3 & 0xFF, v3 & 0xFF);
        }
        else
        {
            Texture.drawAffine(renderer, texture,
                    corner0, u0 & 0xFF, v0 & 0xFF,
                    corner1, u1 & 0xFF, v1 & 0xFF, corner3, u3 & 0xFF, v3 & 0xFF);

            Texture.drawAffine(renderer, texture,
                    corner1, u1 & 0xFF, v1 & 0xFF,
                    corner2, u2 & 0xFF, v2 & 0xFF, corner3, u3 & 0xFF, v3 & 0xFF);
        }
    }

    /**
     * Returns true if polygon fits into drawing area specified by vertices.
     */
    public final boolean isVisible(int left, int top, int right, int bottom)
    {
        // clockwise order
        if ((corner0.screenX - corner1.screenX) * (corner1.screenY - corner3.screenY)
                <= (corner0.screenY - corner1.screenY) * (corner1.screenX - corner3.screenX)) return false;

        // check for lies in backward of the camera
        depth = (corner0.screenZ + corner1.screenZ + corner2.screenZ + corner3.screenZ) >> 2;

        // depth stays in the face and later serves as the renderer's sort key; positive means
        // behind the camera. The winding check above also rejects faces of zero area.
        if (depth > 0) return false;

        // check for lies out of screen
        if (corner0.screenX <= left && corner1.screenX <= left &&
                corner2.screenX <= left && corner3.screenX <= left) return false;
        // A face is rejected only when all corners lie past the same edge; faces crossing an edge
        // are kept.
        if (corner0.screenY <= top && corner1.screenY <= top &&
                corner2.screenY <= top && corner3.screenY <= top) return false;
        if (corner0.screenX >= right && corner1.screenX >= right &&
                corner2.screenX >= right && corner3.screenX >= right) return false;
        if (corner0.screenY >= bottom && corner1.screenY >= bottom &&
                corner2.screenY >= bottom && corner3.screenY >= bottom) return false;

        return true;
    }

}
