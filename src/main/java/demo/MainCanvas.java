/*
 * Runs a real-time demo of a morphing, textured mesh drawn by a software renderer. The constructor
 * builds the renderer, loads the texture and the animation frames, and gives Morph a private copy
 * of frame 0 to write into. start then runs run on a new thread. Key handlers only record the held
 * key and toggle modes. Each pass of run reads that key, renders the morphed mesh, overlays status
 * text and flushes.
 */
package demo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Camera;
import unnamed.Mesh;
import unnamed.Renderer;
import unnamed.Texture;

public final class MainCanvas extends GameCanvas
        implements Runnable
{
    /**
     * Graphics of the off-screen buffer; what is drawn here shows only after flushGraphics. It is
     * taken after setFullScreenMode, which may make a new buffer.
     */
    private Graphics graphics;

    private Renderer renderer;

    /**
     * Passed to Renderer.setFocal, which scales half the screen size by focal/4096: a
     * 240-pixel-wide screen gives focalX = 120 * 20000 >> 12 = 585.
     */
    private int focal = 20000;

    private Camera camera = new Camera();

    private Texture texture;

    private Morph morph;

    /**
     * Animation position in 1/1024 of a mesh frame, so 1024 is frame 1; it is not wrapped here,
     * and Morph folds it into range.
     */
    private int frame;

    /**
     * Key held now, written on the event thread and read by run each pass, so a held key repeats
     * its action every pass.
     */
    private volatile int key;
    private int width;
    private int height;

    private Thread thread;
    private boolean running;

    private boolean rotateMode = true;

    public MainCanvas()
    {
        // false keeps key events going to keyPressed and keyReleased, which this class relies on.
        super(false);

        setFullScreenMode(true);
        graphics = getGraphics();

        width = getWidth();
        height = getHeight();

        renderer = new Renderer(width, height);
        renderer.setFocal(focal);

        texture = Texture.load("/res/texture.png");



        // If loading fails, load returns null or a partly filled array, and the loop or frames[0]
        // below throws, so the canvas is never built.
        Mesh[] frames = Mesh.load("/res/animation.3d", .5f, .5f, .5f);


        for (int i=0; i<frames.length; i++)
        {
            frames[i].setTexture(texture);
        }

        // The copy has its own vertices, so Morph can rewrite them without changing any frame;
        // copy drops the texture, so it is set again.
        Mesh resultMesh = frames[0].copy();
        resultMesh.setTexture(texture);

        morph = new Morph(frames, resultMesh);

        // Moves the model 800 units away along depth; Renderer projects with perspective only
        // points whose depth is zero or below.
        camera.m23 = -800;
    }

    public final void start()
    {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    protected final void keyPressed(int keyCode)
    {
        key = keyCode;
        if (keyCode == KEY_NUM5)
        {
            rotateMode = !rotateMode;
        }
        if (keyCode==-7)
        {
            texture.setPerspective(!texture.isPerspective());
        }

    }

    protected final void keyReleased(int keyCode)
    {
        // Any release clears the key, even if another key is still held.
        key = 0;
    }

    public final void run()
    {
        while (running)
        {
            try
            {

                if (rotateMode)
                {
                    // The negative codes and the keypad digits give the same steps, applied once
                    // per pass while held.
                    Camera camera = this.camera;

                    switch (key)
                    {
                        case -3:
                            camera.rotateY(5);
                            break;
                        case -4:
                            camera.rotateY(-5);
                            break;
                        case -1:
                            camera.rotateX(5);
                            break;
                        case -2:
                            camera.rotateX(-5);
                            break;
                        case KEY_NUM1:
                            camera.rotateZ(5);
                            break;
                        case KEY_NUM3:
                            camera.rotateZ(-5);
                            break;
                        case KEY_NUM8:
                            camera.rotateX(-5);
                            break;
                        case KEY_NUM4:
                            camera.rotateY(5);
                            break;
                        case KEY_NUM6:
                            camera.rotateY(-5);
                            break;
                        case KEY_NUM2:
                            camera.rotateX(5);
                            break;
                    }
                }

                if (!rotateMode)
                {
                    Camera camera = this.camera;

                    switch (key)
                    {
                        case -3:
                            // projectVertices adds m03, m13 and m23 to the camera-space position,
                            // so each pass while held shifts the model 15 units.
                            camera.m03 -= 15;
                            break;
                        case -4:
                            camera.m03 += 15;
                            break;
                        case -1:
                            camera.m13 += 15;
                            break;
                        case -2:
                            camera.m13 -= 15;
                            break;
                        case KEY_NUM1:
                            camera.m23 += 15;
                            break;
                        case KEY_NUM3:
                            camera.m23 -= 15;
                            break;
                        case KEY_NUM8:
                            camera.m13 -= 15;
                            break;
                        case KEY_NUM4:
                            camera.m03 -= 15;
                            break;
                        case KEY_NUM6:
                            camera.m03 += 15;
                            break;
                        case KEY_NUM2:
                            camera.m13 += 15;
                            break;
                    }
                }


                // Each pass while held changes focal by 50 and rescales the renderer's focal
                // lengths.
                if (key == -36)
                {
                    focal += 50;
                    renderer.setFocal(focal);
                }

                if (key == -37)
                {
                    focal -= 50;
                    renderer.setFocal(focal);
                }

                if (key == KEY_STAR)
                {
                    // Snaps to the previous whole frame: frame 2500 becomes 1024. Division
                    // truncates toward zero, so -500 becomes -1024.
                    frame = (frame / 1024 - 1) << 10;
                    morph.interpolate(frame);
                    // Cleared so that one press steps one frame, instead of once per pass.
                    key=0;
                }

                if (key == KEY_POUND)
                {
                    // The shift rounds down, so -500 becomes 0 and no frame is passed over.
                    frame = ((frame >> 10) + 1) << 10;
                    morph.interpolate(frame);
                    key=0;
                }

                if (key == KEY_NUM7)
                {
                    // 34/1024 of a frame per pass, about 30 passes from one frame to the next.
                    frame -= 34;
                    morph.interpolate(frame);
                }

                if (key == KEY_NUM9)
                {
                    frame += 34;
                    morph.interpolate(frame);
                }



                Renderer renderer = this.renderer;

                renderer.clear(0);

                // Projection must come first: isVisible in addMesh reads the screen coordinates
                // and sets the depth that drawFaces sorts by.
                renderer.projectVertices(morph.getResult(), camera);

                renderer.addMesh(morph.getResult());

                renderer.drawFaces();

                // Copies the pixel buffer into the off-screen graphics; the text below is drawn
                // over it.
                renderer.paint(graphics, 0, 0);

                graphics.setFont(Main.SMALL_FONT);
                graphics.setColor(0xFF0000);


                if (rotateMode)
                graphics.drawString("rot", 0, 0, 0);
                if (!rotateMode)
                graphics.drawString("move", 0, 0, 0);

                graphics.drawString("fps "+ FpsCounter.countFrame(), width, 0,
                        Graphics.RIGHT|Graphics.TOP);
                if (!texture.isPerspective())
                    graphics.drawString("AFFINE", width, height,
                            Graphics.RIGHT|Graphics.BOTTOM);
                if (texture.isPerspective())
                    graphics.drawString("PERS", width, height,
                            Graphics.RIGHT|Graphics.BOTTOM);

                // Shows the position in frames, e.g. frame 1536 shows 1.5.
                graphics.drawString("frame "+((float)frame / 1024), 0, 20, 0);

                flushGraphics();
            }
            catch (Exception exception)
            {
                // A failed pass is printed, and the loop goes on with the next.
                exception.printStackTrace();
            }

            try
            {
                // The short sleep gives other threads a chance to run between passes.
                Thread.sleep(1);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }
}
