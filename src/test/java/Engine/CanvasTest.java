/*
 * Tests GameCanvas directly on the one canvas the host starts per JVM: its screen slots, sleep,
 * key holding and a screen switch asked for during a tick.
 */
package Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The canvas's own calls and the rules the screens rest on. */
public class CanvasTest {

    private final GameCanvas canvas = Host.start();

    private static Widget blank() {
        return new Widget() {
            public void paint(Graphics g) {
            }

            public void load() {
            }

            public void unload() {
            }
        };
    }

    @Test
    public void addScreenFillsTheFreeSlotOnlyAndRemoveScreenFreesIt() {
        Widget fifth = blank();
        Widget sixth = blank();
        canvas.addScreen(fifth);
        canvas.addScreen(sixth);
        // Only slot 4 is free, so the fifth widget gets it and the sixth gets -1 until
        // removeScreen clears slot 4.
        assertEquals(4, fifth.index);
        assertSame(canvas, fifth.canvas);
        assertEquals(-1, sixth.index);
        canvas.removeScreen((byte) 4);
        canvas.addScreen(sixth);
        assertEquals(4, sixth.index);
        canvas.removeScreen((byte) 4);
        assertNull(((Object[]) Host.get(canvas, "screens"))[4]);
    }

    @Test
    public void sleepWaits() {
        long start = System.currentTimeMillis();
        canvas.sleep(200);
        // Allows 10 ms of slack below the 200 asked for.
        assertTrue(System.currentTimeMillis() - start >= 190);
    }

    @Test
    public void aKeyIsIgnoredWhileAnotherIsHeld() {
        Host.toMenu();
        int down = canvas.getKeyCode(Canvas.DOWN);
        canvas.keyPressed(down);
        // The second press of the still-held key is dropped, so selectedItem moves only from 0 to
        // 1; Host.press after the release moves it to 2.
        canvas.keyPressed(down);
        canvas.keyReleased(down);
        assertEquals(1, Host.get(canvas.mainMenu, "selectedItem"));
        Host.press(down);
        assertEquals(2, Host.get(canvas.mainMenu, "selectedItem"));
    }

    @Test
    public void aSwitchDuringATickWaitsForTheNextTick() {
        Host.toMenu();
        canvas.hideNotify();
        Host.waitFor("the tick to end", () -> !(Boolean) Host.get(canvas, "ticking"));
        // With ticks stopped by hideNotify, forcing ticking to true makes switchScreen see a tick
        // in progress.
        Host.set(canvas, "ticking", true);
        canvas.switchScreen(canvas.titleScreen.index);
        assertSame(canvas.mainMenu, Host.current());
        // the loading screen shows meanwhile
        assertEquals(0, Host.pixel(0, 0));
        Host.set(canvas, "ticking", false);
        canvas.showNotify();
        // After showNotify, the deferred switch completes on a later tick.
        Host.waitScreen(canvas.titleScreen);
    }
}
