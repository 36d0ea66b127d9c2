/*
 * Follows the start sequence on the shared canvas: the splash first, three key presses past its
 * logos, then fire from the title to the main menu.
 */
package Engine;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class StartTest {

    @Test
    public void splashThenTitleThenMenu() {
        GameCanvas canvas = Host.start();
        assertSame(canvas.splashScreen, Host.firstScreen);
        assertSame(canvas, Display.getDisplay(canvas.midlet).getCurrent());
        // Other tests in the JVM may have left the splash, so it is shown again.
        if (Host.current() != canvas.splashScreen) {
            Host.show(canvas.splashScreen);
        }
        for (int logo = 0; logo < 3; logo++) {
            Host.press(Canvas.KEY_NUM1);
        }
        Host.waitScreen(canvas.titleScreen);
        Host.action(Canvas.FIRE);
        Host.waitScreen(canvas.mainMenu);
    }
}
