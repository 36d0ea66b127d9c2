package Engine;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    public Widget() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void init() {
    }

    public abstract void paint(Graphics g);

    public abstract void load();

    public abstract void unload();

    /**
     * The argument is ignored; keyAction holds the last key seen by the canvas, either a raw soft
     * key code (-6/-7) or a game action.
     */
    public int getKeyAction(int keyCode) {
        return keyAction;
    }

    public void update() {
    }
    public static final short SCREEN_HEIGHT = 208;
    public static final short SCREEN_WIDTH = 176;
    protected int keyAction;
    /**
     * Stays -1 until GameCanvas.addScreen puts the widget in a slot.
     */
    public byte index = -1;
    public static final short KEY_2 = 2;
    public static final short KEY_8 = 8;
    public static final short KEY_5 = 5;
    public static final short KEY_6 = 6;
    public static final short KEY_1 = 1;
    public GameCanvas canvas;
    public static final short SOFT_KEY_LEFT = -6;
    public static final short SOFT_KEY_RIGHT = -7;
}
