package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RendererTest
{
    static final int SIZE = 64;

    /**
     * A mesh of one triangle about the origin, at model depth z, in one colour; turned to the
     * camera unless flipped.
     */
    static Mesh triangle(int z, int color, boolean flipped)
    {
        Vertex a = new Vertex(100, -100, z), b = new Vertex(-100, -100, z), c = new Vertex(0, 100, z);
        Mesh mesh = new Mesh(new Vertex[] {a, b, c},
                new Face[] {flipped ? new Triangle(b, a, c) : new Triangle(a, b, c)});
        mesh.setTexture(new Texture(new int[] {color}, 1, 1));
        return mesh;
    }

    /**
     * Renders the meshes in the given order through the camera and returns the centre pixel.
     */
    static int render(Camera camera, Mesh[] meshes)
    {
        Renderer renderer = new Renderer(SIZE, SIZE);
        renderer.clear(0);
        for (int i = 0; i < meshes.length; i++)
        {
            renderer.projectVertices(meshes[i], camera);
            renderer.addMesh(meshes[i]);
        }
        renderer.drawFaces();
        return renderer.pixels[SIZE / 2 * SIZE + SIZE / 2];
    }

    @Test
    public void onlyFacesTurnedToTheCameraInFrontAndOnScreenAreDrawn()
    {
        Camera camera = new Camera();
        camera.m23 = -800;
        assertEquals(5, render(camera, new Mesh[] {triangle(0, 5, false)}));
        assertEquals(0, render(camera, new Mesh[] {triangle(0, 5, true)}));

        camera.m23 = 800;
        assertEquals(0, render(camera, new Mesh[] {triangle(0, 5, false)}));

        // Moved off the screen's left edge, the face is culled, not drawn clipped.
        Renderer renderer = new Renderer(SIZE, SIZE);
        camera.m23 = -800;
        camera.m03 = -2000;
        Mesh mesh = triangle(0, 5, false);
        renderer.projectVertices(mesh, camera);
        renderer.addMesh(mesh);
        camera.m03 = 0;
        renderer.projectVertices(mesh, camera);
        renderer.drawFaces();
        assertEquals(0, renderer.pixels[SIZE / 2 * SIZE + SIZE / 2]);
    }

    @Test
    public void nearerFacesArePaintedOverFartherOnes()
    {
        Camera camera = new Camera();
        camera.m23 = -800;
        Mesh near = triangle(100, 7, false), far = triangle(-100, 9, false);
        assertEquals(7, render(camera, new Mesh[] {near, far}));
        assertEquals(7, render(camera, new Mesh[] {far, near}));
    }
}
