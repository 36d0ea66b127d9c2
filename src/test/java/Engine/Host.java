/*
 * Boots the MIDlet once per JVM through MicroEmulator's headless host and then reaches into it.
 * Reflection reads and writes private fields, waitFor polls conditions that change on the MIDlet's
 * own threads, and press, show and runItem drive the screens by keys. press, action, current,
 * show, waitScreen, screen and pixel use the static canvas, so start must run first; toMenu and
 * runItem call it themselves.
 */
package Engine;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless host, and drives it by keys.
 */
public final class Host {

    /** The first screen the canvas showed. */
    public static Widget firstScreen;
    public static GameCanvas canvas;

    /**
     * Synchronized and guarded by the null check, so test classes sharing the JVM boot the
     * emulator only once.
     */
    public static synchronized GameCanvas start() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "Engine.EngineMidlet"});
            // Startup counts as over only when the MIDlet instance, its canvas and a current
            // screen all exist and the display shows that canvas.
            waitFor("the canvas", () -> EngineMidlet.instance != null && EngineMidlet.instance.canvas != null
                    && get(EngineMidlet.instance.canvas, "currentScreen") != null
                    && Display.getDisplay(EngineMidlet.instance).getCurrent() == EngineMidlet.instance.canvas);
            canvas = EngineMidlet.instance.canvas;
            firstScreen = current();
        }
        return canvas;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 10 ms for up to 15 s and turns a timeout or an interruption into a test
        // failure.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Object get(Object o, String name) {
        // Walks up the class chain, so fields declared in a superclass are found; primitives come
        // back boxed.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static void set(Object o, String name, Object value) {
        try {
            // Unlike get, this looks only at the object's own class, so a field declared in a
            // superclass makes it fail.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Widget current() {
        return (Widget) get(canvas, "currentScreen");
    }

    /** Waits until the widget is the current, loaded screen. */
    public static void waitScreen(Widget w) {
        // A screen counts as loaded once no switch is running and none is queued, pendingScreen
        // being -1.
        waitFor(w.getClass().getName(), () -> current() == w && !(Boolean) get(canvas, "switching")
                && ((Byte) get(canvas, "pendingScreen")) == -1);
    }

    /** Presses and releases a raw key code once the canvas takes keys. */
    public static void press(int keyCode) {
        // lastKey 0 means no key is held; a press made sooner would be ignored, as CanvasTest
        // shows.
        waitFor("the canvas to take keys", () -> canvas.lastKey == 0 && !(Boolean) get(canvas, "switching"));
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Presses and releases the key of a game action, such as Canvas.FIRE. */
    public static void action(int gameAction) {
        press(canvas.getKeyCode(gameAction));
    }

    /** Brings the canvas back and loads the main menu anew, at its item list. */
    public static void toMenu() {
        start();
        Display display = Display.getDisplay(canvas.midlet);
        // The display may be holding a help or about form; setting the canvas back and waiting for
        // running lets it tick again.
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
            waitFor("the canvas", () -> canvas.running);
        }
        show(canvas.mainMenu);
    }

    /** Switches to the screen, loading it anew, and waits until it is loaded. */
    public static void show(Widget screen) {
        waitFor("no switch", () -> !(Boolean) get(canvas, "switching"));
        canvas.switchScreen(screen.index);
        waitScreen(screen);
    }

    public static void waitMenuState(int state) {
        waitFor("menu state " + state, () -> (Integer) get(canvas.mainMenu, "menuState") == state);
    }

    /** From the main menu, moves the cursor down to the item and runs it with fire. */
    public static void runItem(int item) {
        toMenu();
        while ((Integer) get(canvas.mainMenu, "selectedItem") != item) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    /** Deletes the record store, if there is one. */
    public static void clearStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // nothing to delete
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes the scores to FishTop as the game does: a record each, 16 nibbles, lowest first. */
    public static void storeScores(long... scores) throws RecordStoreException {
        clearStore("FishTop");
        RecordStore store = RecordStore.openRecordStore("FishTop", true);
        for (int i = 0; i < scores.length; i++) {
            byte[] b = new byte[16];
            for (int j = 0; j < 16; j++) {
                // Nibble j holds bits 4j to 4j+3, so 300, which is 0x12C, is stored as 12, 2, 1
                // followed by thirteen zeros.
                b[j] = (byte) (scores[i] >> j * 4 & 15);
            }
            store.addRecord(b, 0, 16);
        }
        store.closeRecordStore();
    }

    /** A record of a store. */
    public static byte[] record(String name, int id) throws RecordStoreException {
        // Opens without creating, so a missing store throws RecordStoreNotFoundException to the
        // caller.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Draws the canvas into an image, as the host does, and returns its pixels as 0xRRGGBB. A paint
     * that the canvas skips because the host is painting leaves the marker colour: it is tried again.
     */
    public static int[] screen() {
        // 176x208 is the screen size that every pixel index here assumes, row by row.
        Image image = Image.createImage(176, 208);
        int[] rgb = new int[176 * 208];
        do {
            Graphics g = image.getGraphics();
            g.setColor(MARK);
            g.fillRect(0, 0, 176, 208);
            canvas.paint(g);
            image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        } while ((rgb[0] & 0xffffff) == MARK);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    public static int pixel(int x, int y) {
        // Index y * 176 + x; each call paints the whole screen once more.
        return screen()[y * 176 + x];
    }

    /**
     * Any colour that the canvas never paints at the top-left pixel works here.
     */
    private static final int MARK = 0x123456;
}
