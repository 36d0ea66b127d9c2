/*
 * Entry point that creates one GameCanvas on the first start, shows it and starts its timer; later
 * starts resume it through showNotify, pauses call hideNotify, and the static instance holds the
 * running midlet.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EngineMidlet extends MIDlet {

    public EngineMidlet() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        canvas = null;
        notifyDestroyed();
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            canvas = null;
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            canvas.showNotify();
        }

    }

    public GameCanvas canvas;

    public static EngineMidlet instance;
}
