package demo;

import unnamed.Mesh;
import unnamed.Vertex;

final class Morph
{
    /**
     * Mesh-frames to be transformed.
     */
    private Mesh[] frames;

    /**
     * Mesh that stores results of transformation.
     */
    private Mesh result;

    /**
     * Creates a morph object from given mesh-frames, storing results
     * of transformation in 'result'.
     */
    public Morph(Mesh[] frames, Mesh result)
    {
        this.frames = frames;
        this.result = result;
    }

    /**
     * Interpolates between two neighbouring frames. The frame position is
     * given in 1/1024 units of a frame and wraps around the frame count.
     */
    public final void interpolate(int frame)
    {
        Mesh[] frames = this.frames;
        Mesh result = this.result;

        // Java's % keeps the sign of the dividend, so a negative position is first lifted by whole
        // cycles to a non-negative value.
        while (frame < 0)
        {
            frame += 1024 * this.frames.length;
        }

        // Example: with 3 frames, frame 2560 gives leftFrame 2, rightFrame 0 and rate 512, halfway
        // from the last frame back to the first.
        int leftFrame = (frame / 1024) % frames.length;
        int rightFrame = (frame / 1024 + 1) % frames.length;
        int rate = frame % 1024;

        Mesh frameA = frames[leftFrame];
        Mesh frameB = frames[rightFrame];

        Vertex[] a = frameA.getVertices();
        Vertex[] b = frameB.getVertices();
        Vertex[] resultVertices = result.getVertices();

        int rateNormal = 1024 - rate;

        // Every frame must hold at least as many vertices as the result, in the same order.
        for (int vertex = 0; vertex < resultVertices.length; vertex++)
        {
            Vertex vertexA = a[vertex];
            Vertex vertexB = b[vertex];
            Vertex resultVertex = resultVertices[vertex];

            resultVertex.set(
                    (vertexA.x * rateNormal >> 10) + (vertexB.x * rate >> 10),
                    (vertexA.y * rateNormal >> 10) + (vertexB.y * rate >> 10),
                    (vertexA.z * rateNormal >> 10) + (vertexB.z * rate >> 10));
        }
    }

    /**
     * Returns mesh that stores morph interpolation results.
     */
    public final Mesh getResult()
    {
        return result;
    }
}
