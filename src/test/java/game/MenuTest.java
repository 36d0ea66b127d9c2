/*
 * Drives the front screens on the shared canvas with key presses and checks them through private
 * fields, the record stores and painted pixels. Each test shows its screen anew or runs a menu
 * item from toMenu.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Engine.GameCanvas;
import Engine.Host;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Splash, title, main menu, settings, ranking, help and about. */
public class MenuTest {

    private final GameCanvas canvas = Host.start();
    private final MainMenu menu = canvas.mainMenu;

    @Test
    public void splashKeysStepThroughTheLogosToTheTitle() {
        SplashScreen splash = canvas.splashScreen;
        Host.show(splash);
        Host.press(Canvas.KEY_NUM5);
        // The first key moves from logo 0 to logo 1.
        assertEquals(1, (byte) (Byte) Host.get(splash, "logoIndex"));
        // half faded: the second logo (green) shows through the black cover, darkened
        Host.set(splash, "alpha", 128);
        Image image = Image.createImage(176, 208);
        splash.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 88, 104, 1, 1);
        // Green channel of the centre pixel: the logo's green at half strength falls between 40
        // and 120.
        int green = rgb[0] >> 8 & 255;
        assertTrue("green " + green, green > 40 && green < 120);
        Host.waitFor("the logo faded in", () -> Host.pixel(88, 104) == 0x28a028);
        Host.press(Canvas.KEY_NUM5);
        // no tick switches the screen before it is drawn past its last logo
        canvas.hideNotify();
        Host.press(Canvas.KEY_NUM5);
        splash.paint(image.getGraphics());
        canvas.showNotify();
        Host.waitScreen(canvas.titleScreen);
    }

    @Test
    public void titleGoesToTheMenuOnAKeyOrTwoSecondsAfterItsAnimation() {
        TitleScreen title = canvas.titleScreen;
        Host.show(title);
        Host.press(Canvas.KEY_STAR);
        Host.waitScreen(menu);
        Host.show(title);
        Host.waitFor("the animation's end", () -> title.animation.isFinished());
        long end = System.currentTimeMillis();
        // The animation ends on its last frame, index 6.
        assertEquals(6, title.animation.getCurrentFrame());
        Host.waitScreen(menu);
        // 1900 allows a little slack below the two seconds.
        assertTrue(System.currentTimeMillis() - end >= 1900);
    }

    @Test
    public void menuWrapsBothWaysAndTheLeftSoftKeyRunsTheItem() {
        Host.toMenu();
        // Up from item 0 wraps to item 5, the last.
        Host.action(Canvas.UP);
        assertEquals(5, Host.get(menu, "selectedItem"));
        // the cursor is drawn beside the last item
        assertEquals(0xdc1e1e, Host.pixel(112, 90 + 5 * 18 + 9));
        Host.action(Canvas.DOWN);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.DOWN);
        // Down three times from 5 passes 0 and 1 to reach 2.
        assertEquals(2, Host.get(menu, "selectedItem"));
        Host.press(GameCanvas.SOFT_KEY_LEFT);
        Host.waitMenuState(MainMenu.STATE_RANKING);
    }

    static void openSettings() {
        Host.runItem(1);
        Host.waitMenuState(MainMenu.STATE_SETTINGS);
    }

    private static int storedSetting() throws Exception {
        return Host.record("setting", 1)[0];
    }

    @Test
    public void settingsAreSavedOnConfirmOnlyAndReadBackOnTheNextVisit() throws Exception {
        Host.clearStore("setting");
        Host.toMenu();
        // A first start writes the setting store with 1, sound off.
        assertEquals("first start: off", 1, storedSetting());
        openSettings();
        // Right changes soundOff to 0 in memory only; the right soft key then leaves without
        // saving, so the store keeps 1.
        Host.action(Canvas.RIGHT);
        assertEquals(0, (byte) (Byte) Host.get(menu, "soundOff"));
        Host.press(GameCanvas.SOFT_KEY_RIGHT);
        assertEquals(MainMenu.STATE_MAIN, Host.get(menu, "menuState"));
        assertEquals(1, storedSetting());
        openSettings();
        // The next visit reloads 1 from the store.
        assertEquals(1, (byte) (Byte) Host.get(menu, "soundOff"));
        Host.action(Canvas.LEFT);
        // The left soft key confirms and stores 0; fire, below, confirms as well.
        Host.press(GameCanvas.SOFT_KEY_LEFT);
        assertEquals(0, storedSetting());
        openSettings();
        assertEquals(0, (byte) (Byte) Host.get(menu, "soundOff"));
        Host.action(Canvas.LEFT);
        Host.action(Canvas.FIRE);
        assertEquals(1, storedSetting());
    }

    @Test
    public void rankingShowsTheStoredScoresAndZeroWhereThereIsNone() throws Exception {
        Host.storeScores(1300, 500, 100);
        Host.runItem(2);
        Host.waitMenuState(MainMenu.STATE_RANKING);
        // Three stored scores are padded to five with zeros.
        assertArrayEquals(new long[]{1300, 500, 100, 0, 0}, menu.scores);
        assertEquals(0x660066, Host.pixel(21, 26));
        Host.action(Canvas.FIRE);
        Host.waitMenuState(MainMenu.STATE_MAIN);
    }

    @Test
    public void helpAndAboutFormsGoBackToTheCanvas() {
        Display display = Display.getDisplay(canvas.midlet);
        InfoForm[] forms = {canvas.helpForm, canvas.aboutForm};
        for (int i = 0; i < 2; i++) {
            InfoForm form = forms[i];
            Host.runItem(3 + i);
            Host.waitFor("the form", () -> display.getCurrent() == form);
            // Calls the form's listener directly, as the back command would.
            form.commandAction(form.backCommand, form);
            Host.waitFor("the canvas", () -> display.getCurrent() == canvas && canvas.running);
        }
    }
}
