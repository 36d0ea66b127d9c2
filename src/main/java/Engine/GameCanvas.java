/*
 * Runs the game loop on a java.util.Timer: every 30 ms the tick task updates the current Widget
 * screen, repaints it, waits for that paint and counts frames per second. Up to five screens live
 * in fixed slots, and switchScreen unloads the old screen and loads the new one on a separate
 * thread. The ticking, switching, painting and pendingScreen flags keep ticks, paints, key events
 * and switches from overlapping. Keys are forwarded one at a time, and hideNotify/showNotify stop
 * and resume ticking.
 */
package Engine;

import game.FishGame;
import game.InfoForm;
import game.MainMenu;
import game.SoundPlayer;
import game.SplashScreen;
import game.TitleScreen;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {

    public GameCanvas(EngineMidlet midlet) {
        screens = new Widget[5];
        currentScreen = null;
        pendingScreen = -1;
        ticking = false;
        switching = false;
        now = 0;
        startTime = 0;
        fpsCounter = 0;
        painting = false;
        helpForm = new InfoForm("\u5e2e\u52a9", true);
        aboutForm = new InfoForm("\u5173\u4e8e", false);
        fishGame = null;
        splashScreen = null;
        mainMenu = null;
        titleScreen = null;
        soundPlayer = null;
        fps = 0;
        frameCount = 0;
        pausedTime = 0;
        lastFpsTime = 0;
        // Runs on the Timer's thread; each check below skips the whole tick instead of waiting, so
        // a slow update or load simply drops frames.
        tickTask = new TimerTask() {

            public void run() {
                try {
                    if (!running) {
                        return;
                    }
                    if (currentScreen == null || switching) {
                        return;
                    }
                    if (ticking) {
                        return;
                    }
                    // A switch requested during a tick is carried out here at the start of a later
                    // tick, when ticking is false, so switchScreen performs it instead of
                    // deferring it again.
                    if (pendingScreen != -1) {
                        switchScreen(pendingScreen);
                        pendingScreen = -1;
                        return;
                    }
                    if (painting) {
                        return;
                    }
                    ticking = true;
                    updateScreen();
                    // serviceRepaints blocks until paint has run, so the next update cannot begin
                    // while this frame is still being drawn.
                    GameCanvas.this.repaint();
                    GameCanvas.this.serviceRepaints();
                    ticking = false;
                    frameCount++;
                    now = System.currentTimeMillis();
                    // The ticks counted since the last sample become fps once more than a second
                    // has passed; because lastFpsTime starts at 0, the very first tick already
                    // samples, giving fps 1.
                    if (now - lastFpsTime > 1000L) {
                        fps = frameCount;
                        frameCount = 0L;
                        lastFpsTime = now;
                        fpsCounter++;
                    }
                } catch (Exception e) {
                }
            }
        };
        for (byte k = 0; k < 5; k++) {
            screens[k] = null;
        }
        this.midlet = midlet;
        initScreens();
        painting = false;
    }

    /**
     * Puts the widget in the first free slot and sets its index and canvas before init(), so init
     * can use both. When all five slots are full the thrown exception is caught right here, and
     * the widget is dropped without notice.
     */
    public void addScreen(Widget widget) {
        try {
            byte i;
            for (i = 0; i < 5; i++) {
                if (screens[i] == null) {
                    screens[i] = widget;
                    screens[i].index = i;
                    screens[i].canvas = this;
                    screens[i].init();
                    break;
                }
            }
            if (i >= 5) {
                throw new IllegalArgumentException("Index Error " + i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * During a tick the request is stored in pendingScreen and replayed by the tick task; a call
     * made while another switch runs is dropped. switching stays true until the load thread
     * returns from load() and onShow(), and until then ticks, key events and paint treat the
     * canvas as loading. The target slot must hold a widget.
     */
    public void switchScreen(byte index) {
        try {
            if (switching) {
                return;
            }
            if (ticking) {
                // deferred until the current tick has finished
                pendingScreen = index;
                return;
            }
            switching = true;
            if (currentScreen != null) {
                currentScreen.unload();
                currentScreen.keyAction = 0;
            }
            if (screens[index] == null) {
                throw new IllegalStateException("UI's ID is Null");
            }
            currentScreen = screens[index];
            currentScreen.keyAction = 0;
            Thread thread = new Thread() {

                public void run() {
                    currentScreen.load();
                    currentScreen.onShow();
                    switching = false;
                    pendingScreen = -1;
                }
            };
            thread.start();
            thread = null;
            // Clearing lastKey lets the next keyPressed through even if a key held on the old
            // screen is never released.
            lastKey = 0;
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Blocks the calling thread for up to time milliseconds using the timer as monitor; timer
     * exists only after start(), and before that the resulting exception is caught and printed.
     */
    public void sleep(long time) {
        try {
            synchronized (timer) {
                timer.wait(time);
            }
        } catch (Exception e) {
            System.out.println("Engine Delat:" + e.toString());
        }
    }

    /**
     * Slots fill in call order, so mainMenu is 0, splashScreen 1, fishGame 2 and titleScreen 3,
     * and the first switch goes to slot 1. This runs from the constructor, before start() creates
     * the timer, so the splash screen begins loading before any tick.
     */
    private void initScreens() {
        fishGame = new FishGame();
        splashScreen = new SplashScreen();
        mainMenu = new MainMenu();
        titleScreen = new TitleScreen();
        helpForm.midlet = midlet;
        helpForm.nextDisplay = this;
        aboutForm.midlet = midlet;
        aboutForm.nextDisplay = this;
        soundPlayer = new SoundPlayer();
        addScreen(mainMenu);
        addScreen(splashScreen);
        addScreen(fishGame);
        addScreen(titleScreen);
        switchScreen(splashScreen.index);
    }

    /**
     * Unloads and hides the widget, then frees its slot so a later addScreen can reuse it.
     */
    public void removeScreen(byte index) {
        try {
            if (index > screens.length) {
                return;
            }
            if (screens[index] != null) {
                screens[index].unload();
                screens[index].onHide();
                screens[index] = null;
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A held key gets a synthetic release so the screen does not keep acting on it while hidden;
     * with running false every tick returns at once until showNotify.
     */
    public void hideNotify() {
        running = false;
        if (lastKey != 0) {
            keyReleased(lastKey);
        }
        if (currentScreen == null) {
            return;
        }
        currentScreen.onPause();
    }

    /**
     * Only one key is tracked: while lastKey is nonzero, further presses are ignored until a
     * release. Soft keys are stored as raw codes and every other key as its game action, which the
     * screen reads through keyAction.
     */
    public void keyPressed(int keyCode) {
        try {
            if (lastKey != 0) {
                return;
            }
            if (currentScreen == null || switching) {
                return;
            }
            lastKey = keyCode;
            if (keyCode == SOFT_KEY_LEFT || keyCode == SOFT_KEY_RIGHT) {
                currentScreen.keyAction = keyCode;
            } else {
                currentScreen.keyAction = getGameAction(keyCode);
            }
            currentScreen.onKeyPressed(keyCode);
        } catch (Exception e) {
        }
    }

    public void keyReleased(int keyCode) {
        try {
            if (currentScreen == null || switching) {
                return;
            }
            // Any release clears lastKey, even one for a key other than the stored press.
            lastKey = 0;
            if (keyCode == SOFT_KEY_LEFT || keyCode == SOFT_KEY_RIGHT) {
                currentScreen.keyAction = keyCode;
            } else {
                currentScreen.keyAction = getGameAction(keyCode);
            }
            currentScreen.onKeyReleased(keyCode);
        } catch (Exception e) {
        }
    }

    /**
     * The painting flag turns away a nested paint, and the tick task skips ticks while it is set.
     */
    public void paint(Graphics g) {
        if (currentScreen == null) {
            return;
        }
        if (painting) {
            return;
        }
        painting = true;
        try {
            // While a switch is running or pending, a black screen with a fixed text is drawn
            // instead; x 88 is half of the 176-pixel width, and anchor 17 is HCENTER | TOP,
            // centring the text there.
            if (pendingScreen != -1 || switching) {
                g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(0);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(255, 255, 255);
                g.setFont(FONT);
                g.drawString("\u8bfb\u53d6\u4e2d...", 88, 96, 17);
                return;
            }
            currentScreen.paint(g);
        } catch (Exception e) {
            painting = false;
            return;
        } finally {
            painting = false;
        }
    }

    public void showNotify() {
        running = true;
        if (currentScreen == null) {
            return;
        }
        currentScreen.onResume();
        lastKey = 0;
    }

    /**
     * The first tick runs after 1 ms and then every TIMER_PERIOD (30 ms) with fixed-delay
     * scheduling, so a slow tick pushes the later ones back.
     */
    public void start() {
        timer = new Timer();
        timer.schedule(tickTask, 1, TIMER_PERIOD);
    }

    /**
     * After this both timer and tickTask are null, and start() schedules tickTask, so it needs a
     * new task before it can run again.
     */
    public void stop() {
        timer.cancel();
        timer = null;
        tickTask.cancel();
        tickTask = null;
    }

    private void updateScreen() {
        try {
            if (currentScreen == null) {
                return;
            }
            currentScreen.update();
        } catch (Exception e) {
        }
    }
    public boolean running = true;
    public static final int SOFT_KEY_LEFT = -6;
    public static final int SOFT_KEY_RIGHT = -7;
    private Widget currentScreen;
    /**
     * Slot index of a switch deferred from a tick, or -1 when none is waiting.
     */
    private byte pendingScreen;
    private Timer timer;
    TimerTask tickTask;
    private Widget[] screens;
    /**
     * True while the tick task is inside update and repaint; switchScreen defers instead of
     * swapping screens mid-tick.
     */
    private boolean ticking;
    /**
     * True from the start of switchScreen until the load thread finishes; key events, ticks and
     * further switches are ignored meanwhile.
     */
    private boolean switching;
    /**
     * Code of the key currently held, or 0 when none is.
     */
    public int lastKey;
    public static final short SCREEN_HEIGHT = 208;
    public static final short SCREEN_WIDTH = 176;
    public static final long FRAME_DELAY = 33L;
    private static final long TIMER_PERIOD = 30L;
    public static final byte MENU_KEY = 5;
    public static final Random random = new Random();
    public static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public SplashScreen splashScreen;
    public TitleScreen titleScreen;
    public MainMenu mainMenu;
    private long now;
    private long startTime;
    private byte fpsCounter;
    private boolean painting;
    public EngineMidlet midlet;
    public static final short TEXT_OFFSET_X = 12;
    public static final short TEXT_OFFSET_Y = 16;
    public static final short LINE_HEIGHT = 12;
    public static final int ORIGIN_X = 0;
    public static final int ORIGIN_Y = 0;
    public static final int BORDER = 8;
    public final InfoForm helpForm;
    public final InfoForm aboutForm;
    public FishGame fishGame;
    public SoundPlayer soundPlayer;
    protected long fps;
    protected long lastFpsTime;
    protected long frameCount;
    protected long pausedTime;
}
