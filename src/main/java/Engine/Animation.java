/*
 * Plays a sequence of ImageFrame regions. The frames come from addFrame one at a time, or from one
 * sheet sliced into a horizontal strip (setFrames) or a row-major grid (setGrid). A caller calls
 * advance() once per tick to step the frame counter, and paint() to draw the current frame with
 * the animation's transform applied only for that draw. Non-looping playback ends with
 * currentFrame at -1, which paint and getCurrentFrame read as the last frame and isFinished
 * reports.
 */
package Engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

    /**
     * Extra ticks each frame stays on screen; advance switches frames only after frameDelay + 1
     * calls.
     */
    protected byte frameDelay;
    private Image image;
    protected ImageFrame[] frames;
    protected byte frameCount;
    public int transform;
    protected byte drawIndex;
    protected int savedTransform;
    /**
     * Ticks counted since the last frame change; set back to 0 on each change and by reset().
     */
    private short elapsed;
    /**
     * Index of the frame shown, or -1 once a non-looping animation has stepped past its last
     * frame.
     */
    protected byte currentFrame;
    private boolean looping;
    /**
     * Size of the most recently added frame, or of one slice after setFrames/setGrid; each
     * addFrame overwrites it, so frames of mixed sizes report only the last one.
     */
    private int width;
    private int height;

    public Animation(byte delay) {
        frameCount = 0;
        currentFrame = 0;
        frameDelay = delay;
        elapsed = 0;
        looping = true;
        drawIndex = 0;
        width = 0;
        height = 0;
        frames = null;
    }

    /**
     * Appends the whole image as a new frame, growing the array by one copy per call; the image
     * field keeps only the first frame's image. Null input is ignored.
     */
    public void addFrame(Image image) {


        if (image == null) {
            return;
        }
        width = image.getWidth();
        height = image.getHeight();
        if (frames != null) {
            ImageFrame[] tempItems = frames;
            frameCount++;
            frames = new ImageFrame[frameCount];
            for (int i = 0; i < tempItems.length; i++) {
                frames[i] = tempItems[i];
            }
            frames[frameCount - 1] = ImageFrame.create(image, (short) 0, (short) 0, (short) width, (short) height);
            tempItems = null;
        } else {
            frames = new ImageFrame[1];
            frameCount = 1;
            frames[0] = ImageFrame.create(image, (short) 0, (short) 0, (short) width, (short) height);
            this.image = image;
        }
        System.gc();
    }

    /**
     * Same growth as the Image overload, but the frame object itself is stored, so later changes
     * to it show up in this animation.
     */
    public void addFrame(ImageFrame frame) {


        if (frame == null) {
            return;
        }
        width = frame.getWidth();
        height = frame.getHeight();
        if (frames != null) {
            ImageFrame[] tempItems = frames;
            frameCount++;
            frames = new ImageFrame[frameCount];
            for (int i = 0; i < tempItems.length; i++) {
                frames[i] = tempItems[i];
            }
            frames[frameCount - 1] = frame;
            tempItems = null;
        } else {
            frames = new ImageFrame[1];
            frameCount = 1;
            frames[0] = frame;
            this.image = frame.getImage();
        }
        System.gc();
    }

    /**
     * Replaces any earlier frames with count equal slices along x; e.g. a 96-pixel-wide image with
     * count 4 gives 24-pixel frames at x 0, 24, 48 and 72. A count of 0 makes the division throw
     * ArithmeticException, and currentFrame is left as it was.
     */
    public void setFrames(Image image, byte count) {
        if (image == null) {
            return;
        }
        width = image.getWidth() / count;
        height = image.getHeight();
        frameCount = count;
        frames = new ImageFrame[count];
        for (byte i = 0; i < frameCount; i++) {
            frames[i] = ImageFrame.create(image, (short) (i * width), (short) 0, (short) width, (short) height);
        }
        this.image = image;
    }

    public void setGrid(Image image, byte columns, byte rows) {
        byte index = 0;

        if (image == null) {
            return;
        }
        width = image.getWidth() / columns;
        height = image.getHeight() / rows;
        // The product is cast to byte, so columns * rows must not exceed 127.
        frameCount = (byte) (columns * rows);
        frames = new ImageFrame[frameCount];
        for (byte j = 0; j < rows; j++) {
            for (byte i = 0; i < columns; i++) {
                // Frames fill row by row: with 3 columns and 2 rows, index 4 is column 1 of row 1,
                // cut at (width, height).
                frames[index++] = ImageFrame.create(image, (short) (i * width), (short) (j * height), (short) width, (short) height);
            }
        }
        this.image = image;
    }

    /**
     * A finished animation (-1) keeps showing its last frame.
     */
    public void paint(Graphics g, short x, short y) {
        if (currentFrame == -1) {
            drawIndex = (byte) (frameCount - 1);
        } else {
            drawIndex = currentFrame;
        }
        if (frames[drawIndex] == null) {
            return;
        }
        // The animation's transform replaces the frame's own transform only for this draw.
        savedTransform = frames[drawIndex].getTransform();
        frames[drawIndex].setTransform(transform);
        frames[drawIndex].draw(g, x, y);
        // Restoring leaves a frame shared through getFrame or addFrame(ImageFrame) with its own
        // transform for any other draw.
        frames[drawIndex].setTransform(savedTransform);
    }

    public void paint(Graphics g, Rect point) {
        paint(g, point.x, point.y);
    }

    public int getFrameCount() {
        return frameCount;
    }

    public Image getImage() {
        return image;
    }

    public ImageFrame getFrame(short index) {
        if (frames == null) {
            return null;
        }
        // Only the upper bound is checked.
        if (index >= frameCount) {
            return null;
        }
        return frames[index];
    }

    public int getCurrentFrame() {
        if (currentFrame == -1) {
            return frameCount - 1;
        }
        return currentFrame;
    }

    /**
     * Drops only the frames array, so getFrame returns null afterwards while frameCount, size and
     * image keep their values.
     */
    public void clear() {
        frames = null;
        System.gc();
    }

    public void setFrameDelay(byte delay) {
        frameDelay = delay;
    }

    /**
     * Turning looping on restarts at frame 0, which also clears a finished -1 state; turning it
     * off keeps the current position.
     */
    public void setLooping(boolean loop) {
        looping = loop;
        if (loop) {
            reset();
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFinished() {
        return currentFrame == -1;
    }

    public void reset() {
        currentFrame = 0;
        elapsed = 0;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    /**
     * Indices past the end clamp to the last frame; elapsed keeps its count, so the next step may
     * come early.
     */
    public void setFrame(int drawFrame) {
        if (drawFrame < frameCount) {
            currentFrame = (byte) drawFrame;
        } else {
            currentFrame = (byte) (frameCount - 1);
        }
    }

    /**
     * elapsed is compared before it is incremented: with frameDelay 2 the frame changes on every
     * third call (elapsed 0, 1, 2). When looping, frameCount must be nonzero or the modulo throws
     * ArithmeticException; with 4 frames, frame 3 steps to 4 and % 4 wraps it to 0.
     */
    public void advance() {
        if (currentFrame == -1) {
            return;
        }
        if (elapsed++ >= frameDelay) {
            currentFrame++;
            elapsed = 0;
            if (looping) {
                currentFrame %= frameCount;
            } else if (currentFrame >= frameCount) {
                // a finished non-looping animation is marked with -1
                currentFrame = -1;
            }
        }
    }
}
