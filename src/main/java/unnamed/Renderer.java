package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Software renderer: projects mesh vertices, collects visible faces,
 * sorts them by depth and draws them into a pixel buffer.
 */
public final class Renderer
{
    // Gap sequence for the shell sort
    private static final int[] shellGaps = {
            0x0001, 0x0004, 0x000A, 0x0017, 0x0039, 0x0091, 0x0164, 0x038F,
            0x07B0, 0x1267, 0x2EC1, 0x6CFD, 0x14B41
    };


    /**
     * Bitmap dimensions.
     */
    int width, height;

    /**
     * RGB pixels.
     */
    int[] pixels;

    /**
     * Focal lengths along x and y.
     */
    private int focalX, focalY;

    /**
     * Display offsets.
     */
    private int centerX, centerY;

    /**
     * Creates a renderer with a pixel buffer of the given size.
     */
    public Renderer(int width, int height)
    {
        this.focalX = 150;
        this.focalY = 150;

        int maxVisible = 1000;

        // At most 1000 faces are collected between two drawFaces calls; addMesh drops the rest.
        faces = new Face[maxVisible];
        faceTextures = new Texture[faces.length];
        faceCount = 0;

        this.width = width;
        this.height = height;

        this.pixels = new int[width * height];

        this.centerX = width / 2;
        this.centerY = height / 2;

        // Must come after centerX and centerY are set, since setFocal scales them; it overwrites
        // the 150 above.
        this.setFocal(1024 * 6);
    }

    /**
     * Changes focal length.
     */
    public final void setFocal(int focal)
    {
        // focal is in 1/4096 of half the screen size. Example: centerX 120 and focal 20000 give
        // focalX 585.
        focalX = (centerX * focal) >> 12;
        focalY = (centerY * focal) >> 12;
    }

    /**
     * Appends the visible faces of a mesh to the z-buffer while it has room.
     */
    public final void addMesh(Mesh mesh)
    {
        int width = this.width;
        int height = this.height;

        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;

        Face[] meshFaces = mesh.faces;
        Face[] faces = this.faces;
        Texture[] faceTextures = this.faceTextures;
        Texture texture = mesh.texture;

        for (int i = 0; i < meshFaces.length && faceCount < faces.length; i++)
        {
            Face face = meshFaces[i];

            // isVisible stores the face depth that sort uses, so the vertices must be projected
            // before this call.
            if (face.isVisible(left, top, right, bottom))
            {
                faces[faceCount] = face;
                faceTextures[faceCount] = texture;
                faceCount++;
            }
        }
    }

    /**
     * Array of all faces to be drawn on z-Buffer.
     */
    private final Face[] faces;

    /**
     * Array of all textures of polygons on z-Buffer.
     */
    private final Texture[] faceTextures;

    /**
     * Number of faces saved in z-Buffer.
     */
    private int faceCount;

    /**
     * Draws all faces in the z-Buffer according to their z-sort.
     */
    public final void drawFaces()
    {
        Face[] faces = this.faces;

        Texture[] faceTextures = this.faceTextures;

        int faceCount = this.faceCount;

        // The sort reorders the renderer's arrays themselves.
        sort(faces, faceTextures, faceCount);

        // Draw polygons in array in reverse order - from back to front
        for (int i = faceCount - 1; i >= 0; i--)
        {
            faces[i].draw(this, faceTextures[i]);
        }


        // Resetting the count starts the next frame empty; old references stay in the arrays until
        // overwritten.
        this.faceCount = 0;
    }

    /**
     * Paints the pixel buffer at the top left corner of the graphics;
     * x and y are not used.
     */
    public final void paint(Graphics g, int x, int y)
    {
        // Alpha is ignored and the scanline stride equals width.
        g.drawRGB(pixels, 0, width, 0, 0, width, height, false);
    }

    /**
     * Projects vertices of a mesh.
     */
    public final void projectVertices(Mesh mesh, Camera camera)
    {
        Vertex[] vertices = mesh.vertices;

        // Screen offsets
        int centerX = this.centerX;
        int centerY = this.centerY;

        // Focal distance
        int focalX = this.focalX;
        int focalY = this.focalY;

        // Camera matrix
        int m00 = camera.m00;
        int m01 = camera.m01;
        int m02 = camera.m02;
        int m03 = camera.m03;

        int m10 = camera.m10;
        int m11 = camera.m11;
        int m12 = camera.m12;
        int m13 = camera.m13;

        int m20 = camera.m20;
        int m21 = camera.m21;
        int m22 = camera.m22;
        int m23 = camera.m23;

        // Projected (x,y,z) of each vertex
        int depth, a, b, c, d;

        // (m0 + y) * (m1 + x) - x * y - m0 * m1 == m0 * x + m1 * y,
        // so the products of the matrix entries are computed once.
        int m00m01 = m00 * m01;
        int m10m11 = m10 * m11;
        int m20m21 = m20 * m21;

        for (int v = vertices.length - 1; v >= 0; v--)
        {
            Vertex vertex = vertices[v];

            int x = vertex.x;
            int y = vertex.y;
            int z = vertex.z;

            // Intermediate products may overflow; int arithmetic wraps, so the result is exact
            // whenever the true sum fits in 32 bits. The shift by 14 makes a matrix entry of 16384
            // act as 1.
            int xy = x * y;

            // Rotate into camera space
            a = ((m00 + y) * (m01 + x) + m02 * z - xy - m00m01) >> 14;
            b = ((m10 + y) * (m11 + x) + m12 * z - xy - m10m11) >> 14;
            depth = ((m20 + y) * (m21 + x) + m22 * z - xy - m20m21) >> 14;

            // Translate
            a += m03;
            b += m13;
            depth += m23;

            // in camera space visible points have z <= 0
            if (depth<=0)
            {
                // depth <= 0 keeps focalX - depth at least focalX, so it is positive while focalX
                // is. Example: a 100, focalX 585, depth -800 give 100*585/1385 = 42, so c is
                // centerX + 42.
                c = centerX + (a * focalX) / (focalX - depth);
                d = centerY - (b * focalY) / (focalY - depth);
            }
            else
            {
                // Points behind the camera get unscaled offsets; faces whose average depth is
                // positive are culled in isVisible.
                c = centerX + a;
                d = centerY - b;
            }
            vertex.screenX = c;
            vertex.screenY = d;
            // Camera-space depth, kept for culling and sorting.
            vertex.screenZ = depth;
        }
    }

    /**
     * Clears the pixel buffer to black; the color argument is not used.
     */
    public final void clear(int color)
    {
        int[] pixels = this.pixels;

        int i = pixels.length - 1;

        // 16-wise loop unrolling
        while (i >= 16)
        {
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
            pixels[i--] = 0x0;
        }

        // Tail loop: with 40 pixels the unrolled loop clears 39 down to 8 and this one clears 7 to
        // 0.
        while (i >= 0)
        {
            pixels[i--] = 0x0;
        }
    }

    /**
     * Sorts faces of z-buffer by descending depth, so that the nearest faces
     * come first and drawing in reverse order paints back to front.
     * The sort is done in place using the shell sort algorithm.
     *
     * @param src      faces to sort
     * @param textures textures of the faces, moved along with them
     * @param length   number of faces to sort
     */
    private static void sort(Face[] src, Texture[] textures, int length)
    {
        // The pointer stops at the first gap not below length; the pre-decrement below starts one
        // lower, so every gap used is below length, and length 0 or 1 runs no pass. length must
        // not exceed the last table entry.
        int shellGapPointer;

        // Calculate initial gap pointer value to scan shellGaps table
        for (shellGapPointer = 0; shellGaps[shellGapPointer] < length;
             shellGapPointer++)
        {
        }

        // Scan shell gaps backward and for each gap execute insertion sort
        while (--shellGapPointer >= 0)
        {
            int gap = shellGaps[shellGapPointer];

            for (int i = gap; i < length; i++)
            {
                // Moves temp back while the face one gap earlier has smaller depth, giving
                // descending depth order; textures move in step.
                int j = i;

                Face temp = src[i];
                Texture tempTexture = textures[i];

                // Gap insertion sort
                while (j >= gap && src[j - gap].depth < temp.depth)
                {
                    src[j] = src[j - gap];
                    textures[j] = textures[j - gap];
                    j = j - gap;
                }

                src[j] = temp;
                textures[j] = tempTexture;
            }
        }


    }
}
