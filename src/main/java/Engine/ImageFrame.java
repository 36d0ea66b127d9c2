/*
 * Describes one rectangular region of an image and draws it at a screen position by clipping to
 * the region's size and offsetting the whole image so the region lands there. A horizontal flip is
 * drawn through DirectUtils' DirectGraphics, with the region's x mirrored to match the flipped
 * image.
 */
package Engine;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFrame {

    private Image image;
  
    public int transform = FLIP_NONE;
    public static final int FLIP_NONE = 0;
    public static final int FLIP_HORIZONTAL = 8192;

    public void setup(Image image, short x, short y, short w, short h) {
        this.image = image;
        region = new Rect();
        region.set(x, y, w, h);
    }

    public static ImageFrame of(Image image) {
        ImageFrame frame = new ImageFrame();
        frame.setup(image, (short) 0, (short) 0, (short) image.getWidth(), (short) image.getHeight());
        return frame;
    }

    public static ImageFrame create(Image image, short x, short y, short w, short h) {
        ImageFrame frame = new ImageFrame();
        frame.setup(image, x, y, w, h);
        return frame;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Like setup, but it also clears any flip.
     */
    public void reset(Image image, short x, short y, short w, short h) {
        this.image = image;
        region = new Rect();
        region.set(x, y, w, h);
        transform = FLIP_NONE;
    }

    /**
     * After this, draw returns without drawing anything.
     */
    public void release() {
        image = null;
        region = null;
    }

    /**
     * E.g. a region at x 24 drawn at (10, 5) clips to (10, 5, width, height) and places the image
     * corner at (-14, 5 - region.y). Anchor 20 is TOP | LEFT. Only FLIP_HORIZONTAL is honoured and
     * any other transform draws unflipped; the caller's clip is restored afterwards.
     */
    public void draw(Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipHeight = g.getClipHeight();
        savedClipWidth = g.getClipWidth();
        g.setClip(x, y, region.width, region.height);
        if (transform == FLIP_HORIZONTAL) {
            // mirror the source x offset for the transformed draw, then restore it
            savedRegionX = region.x;
            // Flipping mirrors the whole image, so the region moves too: in a 96-pixel-wide image
            // a region at x 24 with width 24 lies at 96 - 24 - 24 = 48 once flipped.
            region.x = (short) (image.getWidth() - region.x - region.width);
            DirectUtils.getDirectGraphics(g).drawImage(image, x - region.x, y - region.y, 20, transform);
            region.x = savedRegionX;
        } else {
            g.drawImage(image, x - region.x, y - region.y, 20);
        }
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public void draw(Graphics g, Rect point) {
        draw(g, point.x, point.y);
    }

    public short getHeight() {
        return region.height;
    }

    public int getTransform() {
        return transform;
    }
    private Rect region;

    public short getWidth() {
        return region.width;
    }

    public void setTransform(int value) {
        transform = value;
    }
    /**
     * Scratch values that hold the clip and region x only for the span of one draw call.
     */
    private short savedRegionX;
    private int savedClipY;
    private int savedClipHeight;
    private int savedClipWidth;
    private int savedClipX;
}
