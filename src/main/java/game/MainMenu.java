/*
 * Runs the main menu as a small state machine with three views: the item list, a sound settings
 * panel and a score ranking panel. Key presses move the cursor or change state, but a confirmed
 * item is only flagged in actionPending and then run by update, which starts the game, opens a
 * panel or form, or quits. The sound flag is kept in its own record store through saveSettings,
 * and loadRanking reads scores from a second store just before the ranking panel is shown. load
 * must run before paint, because paint draws the images that load creates.
 */
package game;

import Engine.EngineMidlet;
import Engine.GameCanvas;
import Engine.Widget;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainMenu extends Widget {

    public static final int STATE_MAIN = 0;
    public static final int STATE_SETTINGS = 2;
    public static final int STATE_RANKING = 1;
    private int menuState;
    private static Image coverImage;
    private static Image menuImage;
    private static Image cursorImage;
    /**
     * Set by the key handler and cleared by update, so a confirmed item runs on the next update
     * call rather than inside onKeyPressed.
     */
    boolean actionPending;
    public static final String RANKING_STORE = "FishTop";
    private int selectedItem;
    /**
     * 0 means sound on and 1 means muted; 1 is also the default that is written when no setting
     * has been stored yet.
     */
    private byte soundOff = 1;
    public static final int RANK_COUNT = 5;
    /**
     * Filled only by loadRanking, so it stays null until the ranking item has been chosen once;
     * drawRankingPanel reads it directly.
     */
    public long[] scores;

    public void init() {
    }

    public void load() {
        actionPending = false;
        selectedItem = 0;
        setState(STATE_MAIN);
        try {
            coverImage = Image.createImage("/png/cover.png");
            cursorImage = Image.createImage("/png/mouse.png");
            menuImage = Image.createImage("/png/menu.png");


            // With false this reads the stored flag into soundOff, or writes the muted default on
            // first run, and the player is then muted or unmuted to match.
            saveSettings(false);
            // soundOff also indexes UiStrings.ON_OFF_LABELS.
            if (soundOff == 0) {
                canvas.soundPlayer.setMuted(false);
            } else {
                canvas.soundPlayer.setMuted(true);
            }
            // A loop count of 1 plays the track once; while muted, play does nothing.
            canvas.soundPlayer.play(SoundPlayer.SOUND_SLOT_1, 1);
        } catch (Exception e) {
            System.out.println("can not create image");
        }

    }

    public void unload() {
        coverImage = null;
        menuImage = null;
        cursorImage = null;
    }

    private void drawSettingsPanel(Graphics g) {
        try {
            Font smallFont = GameCanvas.FONT;

            // The width is one wide glyph's width times the character count of the label, plus 10
            // pixels of padding; the height fits three text lines plus 10.
            int w = smallFont.charWidth('好') * "声音:  关".length() + 10;
            int h = smallFont.getHeight() + smallFont.getHeight() * 2 + 10;

            // Centres the panel inside the screen area that starts at the canvas origin.
            int y = GameCanvas.ORIGIN_Y + (SCREEN_HEIGHT - h) / 2;
            int x = GameCanvas.ORIGIN_X + (SCREEN_WIDTH - w) / 2;

            g.setColor(0x660066);
            g.fillRect(x - 3, y - 4, w + 5, h + 7);
            g.setColor(0xffffff);
            g.drawRect(x - 1, y - 2, w + 1, h + 3);

            g.setFont(smallFont);
            g.drawString("设置", x + (w + 2) / 2, y + 2 + 3, Graphics.HCENTER | Graphics.TOP);

            g.drawString("声音 : " + UiStrings.ON_OFF_LABELS[soundOff], x + (w + 2) / 2, y + 12 + smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);

        } catch (Exception ex) {
            System.out.println(ex.toString() + "in drawSettingUI");

        }
    }

    private void drawRankingPanel(Graphics g) {

        g.setFont(GameCanvas.FONT);
        g.setColor(0x660066);
        g.fillRect(20, 25, 136, 158);
        g.setColor(0xffffff);
        g.drawRect(20 + 2, 25 + 2, 132, 154);
        g.setColor(0xffffff);
        g.drawString("排行榜", 88, 40 + 1, Graphics.HCENTER | Graphics.TOP);

        g.drawString("名次            分数", 88, 60, Graphics.HCENTER | Graphics.TOP);

        // Rows start at y 79 and step 18 pixels, so rank 5 is drawn at y 151.
        for (int i = 0; i < 5; ++i) {

            g.drawString(String.valueOf(i + 1), 40 + 4, 71 + 8 + i * 18, Graphics.LEFT | Graphics.TOP);

            g.drawString(String.valueOf(scores[i]), 134, 71 + 8 + i * 18, Graphics.RIGHT | Graphics.TOP);

        }
    }

    private synchronized int getState() {
        return menuState;
    }

    public void onKeyPressed(int keyCode) {

        int key = getKeyAction(keyCode);

        switch (getState()) {
            case STATE_MAIN:
                switch (key) {
                    // Up from the first entry wraps to index 5, and Down from index 5 wraps to 0,
                    // matching the six items that performItem handles.
                    case Canvas.UP:
                        selectedItem--;
                        if (selectedItem < 0) {
                            selectedItem = 5;

                        }
                        break;

                    case Canvas.DOWN:
                        selectedItem++;

                        if (selectedItem > 5) {
                            selectedItem = 0;
                        }
                        break;

                    case SOFT_KEY_LEFT:
                    case Canvas.FIRE:
                        actionPending = true;
                        break;

                }//* key */
                break;

            case STATE_RANKING:
                switch (key) {
                    case SOFT_KEY_RIGHT:
                    case SOFT_KEY_LEFT:
                    case Canvas.FIRE:
                        setState(STATE_MAIN);
                        break;
                }//* key */
                break;

            case STATE_SETTINGS:
                switch (key) {
                    // Leaving with the right soft key keeps the toggled soundOff in memory without
                    // saving it; the next visit to settings reloads the stored value through
                    // saveSettings(false), which discards the unsaved toggle.
                    case SOFT_KEY_RIGHT:
                        setState(STATE_MAIN);

                        break;

                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                        // Toggles between 0 and 1: (0 + 1) % 2 gives 1 and (1 + 1) % 2 gives 0.
                        soundOff = (byte) ((soundOff + 1) % 2);

                        break;

                    case SOFT_KEY_LEFT:
                    case Canvas.FIRE:
                        // Confirming applies the choice at once, either starting the menu track or
                        // stopping it, and then persists it.
                        if (soundOff == 0) {
                            canvas.soundPlayer.setMuted(false);
                            canvas.soundPlayer.play(SoundPlayer.SOUND_SLOT_1, 1);
                        } else {
                            canvas.soundPlayer.stopPlayer();
                            canvas.soundPlayer.setMuted(true);
                        }

                        saveSettings(true);
                        setState(STATE_MAIN);
                        break;

                }
                break;
        }//*state */
    }// * keyPressed */

    public void paint(Graphics g) {
        g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        switch (getState()) {
            case STATE_MAIN:
                g.drawImage(menuImage, SCREEN_WIDTH - menuImage.getWidth() - 2, SCREEN_HEIGHT - menuImage.getHeight() - 10, Graphics.TOP | Graphics.LEFT);

                // The cursor's y is 90 plus 18 per entry, so item 5 sits at y 180.
                g.drawImage(cursorImage, 110, 90 + selectedItem * 18, Graphics.TOP | Graphics.LEFT);

                break;

            case STATE_SETTINGS:
                drawSettingsPanel(g);
                break;

            case STATE_RANKING:
                drawRankingPanel(g);
                break;

        }//*state */
    }

    private void performItem(int selectItem) {
        System.out.println("in perform Fun: selectItem = " + selectItem);
        switch (selectItem) {
            case 0:
                canvas.soundPlayer.stopPlayer();
                canvas.fishGame.reset();
                canvas.switchScreen(canvas.fishGame.index);
                break;
            case 1:
                // Reloads the stored flag so the panel shows the saved value, not an earlier
                // unsaved toggle.
                saveSettings(false);
                setState(STATE_SETTINGS);
                break;
            case 2:
                // Scores are read from storage again on each visit, so the panel shows the latest
                // saved records.
                loadRanking();
                setState(STATE_RANKING);
                break;
            case 3:
                Display.getDisplay(canvas.midlet).setCurrent(canvas.helpForm);
                break;
            case 4:
                Display.getDisplay(canvas.midlet).setCurrent(canvas.aboutForm);
                break;
            case 5:
                EngineMidlet.instance.quit();
                break;
        }

    }

    private void loadRanking() {
        scores = new long[RANK_COUNT];
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(RANKING_STORE, true);
            // Record IDs start at 1, so the next ID minus 1 is the number of records ever added;
            // at most RANK_COUNT of them, IDs 1 to 5, are read.
            int count = s.getNextRecordID() - 1;
            int i = 0;

            while (i < RANK_COUNT && i < count) {
                scores[i] = 0;
                byte[] b = new byte[16];
                s.getRecord(i + 1, b, 0);
                // Each score is rebuilt from 16 bytes by ORing in byte j shifted left by 4 times j
                // bits.
                for (int j = 0; j < 16; ++j) {
                    scores[i] |= b[j] << j * 4;
                }
                ++i;
            }

            // Ranks without a stored record show as 0.
            while (i < RANK_COUNT) {
                scores[i] = 0;
                ++i;
            }
        } catch (Exception e) {
            System.out.println("read rms error");
        } finally {
            try {
                s.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    public void saveSettings(boolean writeFile) {
        try {
            RecordStore s = RecordStore.openRecordStore("setting", true);

            int count = s.getNextRecordID() - 1;

            // The store is rebuilt when a write is requested or when it holds no record, so the
            // flag always lives in record 1 as a single byte.
            if (writeFile == true || count == 0) {
                s.closeRecordStore();
                RecordStore.deleteRecordStore("setting");
                s = RecordStore.openRecordStore("setting", true);
                // An empty store means first run, so the muted default 1 is written.
                if (count == 0) {
                    soundOff = 1;
                }
                byte[] b = new byte[3];

                b[0] = (byte) soundOff;
                s.addRecord(b, 0, 1);

                s.closeRecordStore();
            } else {

                byte[] b = new byte[3];
                s.getRecord(1, b, 0);

                soundOff = b[0];
                s.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("in savesetting" + e);
            e.printStackTrace();
        }
    }

    private synchronized void setState(int state) {
        menuState = state;
    }

    /**
     * Clears the flag before running the item, so the item runs once and is not repeated on later
     * updates.
     */
    public void update() {
        if (actionPending) {
            actionPending = false;
            performItem(selectedItem);
        }
    }
}
