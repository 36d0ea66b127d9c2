/*
 * Holds an image region, or just a point, as four public shorts that set overwrites together in
 * one call.
 */
package Engine;

/**
 * A region of an image, or a point where only x and y are read.
 */
public class Rect {

    public short x;
    public short y;
    public short width;
    public short height;

    public void set(short x, short y, short width, short height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
