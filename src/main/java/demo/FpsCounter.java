/*
 * Counts calls as frames and, once a second or more has passed, publishes that count as the rate.
 */
package demo;

public final class FpsCounter
{
    private static long lastTimeMillis;
    private static long elapsedMillis = 0L;
    private static int frameCount;
    private static int fps;

    public static int countFrame()
    {
        long currentTimeMillis = System.currentTimeMillis();
        // lastTimeMillis starts at zero, so the first call sees a huge delta and publishes an fps
        // of 1.
        long deltaMillis = currentTimeMillis - lastTimeMillis;
        lastTimeMillis = currentTimeMillis;
        elapsedMillis += deltaMillis;
        frameCount++;
        if (elapsedMillis >= 1000L)
        {
            fps = frameCount;
            frameCount = 0;
            elapsedMillis = 0L;
        }
        return fps;
    }
}
