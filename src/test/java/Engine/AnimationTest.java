/*
 * Checks Animation and ImageFrame by drawing into small mutable images and sampling single pixels.
 * cells builds source pictures of plain 10x10 blocks, so one sample names the frame that was
 * drawn. The static block starts the host first because Images need its device.
 */
package Engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Animations built from strips, grids and frames, and frames drawn mirrored. */
public class AnimationTest {

    private static final int R = 0xff0000, G = 0x00ff00, B = 0x0000ff, W = 0xffffff;

    static {
        // images need the host's device
        Host.start();
    }

    /** Rows of 10x10 cells, one colour a cell. */
    private static Image cells(int columns, int... colours) {
        // With cells(3, R, G, B, W, 0, R) the image is 30x20: R G B on top, then W, black and R
        // below.
        Image image = Image.createImage(10 * columns, 10 * (colours.length / columns));
        Graphics g = image.getGraphics();
        for (int i = 0; i < colours.length; i++) {
            g.setColor(colours[i]);
            g.fillRect(i % columns * 10, i / columns * 10, 10, 10);
        }
        return image;
    }

    private static int[] row(Image image) {
        int[] rgb = new int[image.getWidth()];
        image.getRGB(rgb, 0, rgb.length, 0, 0, rgb.length, 1);
        for (int i = 0; i < rgb.length; i++) {
            // Drops the alpha byte so pixels compare with the 0xRRGGBB constants.
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    /**
     * Paints the current frame at 0,0 into a fresh 10x10 image and returns x 5 of its top row.
     */
    private static int drawn(Animation animation) {
        Image out = Image.createImage(10, 10);
        animation.paint(out.getGraphics(), (short) 0, (short) 0);
        return row(out)[5];
    }

    @Test
    public void aStripPlaysOnceWithItsDelayAndKeepsItsLastFrame() {
        Animation animation = new Animation((byte) 1);
        animation.setFrames(cells(3, R, G, B), (byte) 3);
        animation.setLooping(false);
        int[] seen = new int[7];
        for (int i = 0; i < 7; i++) {
            seen[i] = drawn(animation);
            animation.advance();
        }
        // The strip gives three 10-pixel frames, and with delay 1 each shows for two advances;
        // without looping the last frame stays.
        assertArrayEquals(new int[]{R, R, G, G, B, B, B}, seen);
        assertTrue(animation.isFinished());
        assertEquals(2, animation.getCurrentFrame());
    }

    @Test
    public void aLoopingAnimationClampsSetFrameAndWrapsToTheFirst() {
        Animation animation = new Animation((byte) 0);
        animation.setFrames(cells(3, R, G, B), (byte) 3);
        // Index 9 is clamped to the last frame, blue, and the next advance wraps to red.
        animation.setFrame(9);
        assertEquals(B, drawn(animation));
        animation.advance();
        assertEquals(R, drawn(animation));
    }

    @Test
    public void gridFramesRunRowByRow() {
        Animation animation = new Animation((byte) 0);
        // Six frames numbered row by row, so index 4 is the middle of the lower row, colour 0,
        // black.
        animation.setGrid(cells(3, R, G, B, W, 0, R), (byte) 3, (byte) 2);
        assertEquals(6, animation.getFrameCount());
        animation.setFrame(4);
        assertEquals(0, drawn(animation));
    }

    @Test
    public void addedFramesFollowEachOther() {
        Animation animation = new Animation((byte) 0);
        animation.addFrame(cells(1, R));
        // The right-hand 10x10 of a G B image, so this frame draws blue.
        animation.addFrame(ImageFrame.create(cells(2, G, B), (short) 10, (short) 0, (short) 10, (short) 10));
        animation.addFrame(cells(1, G));
        assertEquals(3, animation.getFrameCount());
        animation.setFrame(1);
        assertEquals(B, drawn(animation));
        animation.advance();
        assertEquals(G, drawn(animation));
    }

    @Test
    public void anAnimationBegunWithAFrameGivesThatFramesImage() {
        Animation animation = new Animation((byte) 0);
        Image image = cells(1, R);
        animation.addFrame(ImageFrame.of(image));
        assertSame(image, animation.getImage());
    }

    @Test
    public void flipHorizontalDrawsTheRegionMirrored() {
        // Drawn mirrored at x 5, the 20-wide frame covers x 5 to 24 with green first; the fresh
        // image is white, so x 4 and 25 stay white.
        ImageFrame frame = ImageFrame.create(cells(2, R, G), (short) 0, (short) 0, (short) 20, (short) 10);
        frame.setTransform(ImageFrame.FLIP_HORIZONTAL);
        Image out = Image.createImage(30, 10);
        frame.draw(out.getGraphics(), 5, 0);
        int[] px = row(out);
        assertEquals(W, px[4]);
        assertEquals(G, px[5]);
        assertEquals(R, px[24]);
        assertEquals(W, px[25]);
    }
}
