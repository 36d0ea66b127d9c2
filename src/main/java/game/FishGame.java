/*
 * Runs a two-player fishing contest on a canvas widget. The player and a randomly moving opponent
 * each hang a line into water crossed by fish, and the one with more points when the shared
 * countdown ends wins the level. onKeyPressed and onKeyReleased drive a state machine of ready,
 * playing, paused, won, lost and draw, and they set the held move direction. update spawns and
 * moves fish, moves the opponent, applies the player's held move, scores the opponent's catches,
 * runs the stun and ends the level. paint draws the scene for the current state, and once a run
 * has ended it also stores the run total in a five-entry ranking kept in a record store.
 */
package game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * One instance plays a whole run of five levels, tracked by level. The images are static and
 * shared, and load fills them.
 */
public class FishGame
    extends Engine.Widget
{
    /**
     * Frames to wait before the next fish spawns. It starts at 3, so the first spawn happens at
     * frameCount 0, because 0 % 3 == 0.
     */
    int spawnInterval;
    /**
     * Counts frames since the last spawn and is reset to 0 on each spawn. It also times the
     * opponent's random moves through fishSpeedSteps.
     */
    int frameCount;
    public static Image backgroundImage;
    public static Image rodImage1;
    public static Image rodImage2;
    public static Image personImage1;
    public static Image personImage2;
    public static Image deadImage1;
    public static Image deadImage2;
    public static Image eyeImage1;
    public static Image eyeImage2;
    public static Engine.ImageFrame fishSprite1;
    public static Engine.ImageFrame fishSprite2;
    public static Engine.ImageFrame fishSprite3;
    public static Image cloudImage;
    public static Image lightningImage;
    /**
     * Shared and static; update ends the level once it reaches zero. Volatile, as CountdownThread
     * reads it in a loop while another thread writes it.
     */
    public static volatile int timeLeft;
    /**
     * Ring index from 0 to 29 of the slot the next spawned fish is written into. It is reset to 0
     * when a level leaves the ready state.
     */
    int nextFishSlot;
    /**
     * Holds one of the STATE_ constants. The key handlers, onPause, startLevel and update change
     * it, and paint and both key handlers branch on it.
     */
    private int state;
    /**
     * Upper bound of the spawn wait per level. The actual wait is drawn from [n/2, n), so level 0
     * waits 15 to 29 frames.
     */
    private final int[] spawnIntervals = {
        30, 20, 16, 14, 14
    };

    /**
     * Frames between two random moves of the opponent's rod, per level.
     */
    private final int[] fishSpeedSteps = {
        1, 4, 3, 2, 1
    };

    /**
     * Busy-wait length of one update frame in milliseconds, per level.
     */
    private final int[] frameDelays = {
        100, 80, 65, 50, 40
    };
    /**
     * Each rod is drawn from its base to its tip. Each line hangs straight down from (lineX,
     * lineY) by lineLength pixels. The bottom end, lineY + lineLength, is the hook point used by
     * the catch tests and the eye-area test.
     */
    private int playerRodTipX;
    private int opponentRodTipX;
    private int playerRodTipY;
    private int opponentRodTipY;
    private int playerRodBaseX;
    private int playerRodBaseY;
    private int opponentRodBaseX;
    private int opponentRodBaseY;
    private int playerLineX;
    private int playerLineY;
    private int opponentLineX;
    private int opponentLineY;
    private int playerLineLength;
    private int opponentLineLength;
    /**
     * Number of live fish. It goes up on each spawn and down when a fish swims off or is caught,
     * and no fish spawns while it is 30.
     */
    private int fishCount;
    /**
     * Widths indexed by fish kind. fishWidths[0] also sets the width of the head window that a
     * hook must enter, for every kind.
     */
    private final int[] fishWidths = {
        19, 24, 36
    };
    private final int[] fishHeights = {
        18, 17, 23
    };
    /**
     * Horizontal pixels that each kind moves per update.
     */
    private final int[] fishSpeeds = {
        2, 4, 7
    };
    /**
     * Seconds that timeLeft starts from when each level begins.
     */
    private final int[] levelTimes = {
        60, 60, 60, 60, 60
    };
    private static final int STATE_DRAW = 9;
    private static final int STATE_GAME_OVER = 6;
    private static final int STATE_LOST = 7;
    private static final int STATE_WON = 8;
    private static final int STATE_LOADING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_READY = 1;

    /**
     * One row per fish slot: kind (0-2 fish, 4 empty, 5-7 score popup),
     * direction (0 swims right, 1 swims left), x, y, points.
     */
    int[][] fishes;
    /**
     * Points the opponent has won in the current level. startLevel resets it.
     */
    private int opponentScore;
    /**
     * Five ranking entries, best first. loadScores and updateRankings fill it from the record
     * store.
     */
    public static long[] scores = { 0L, 0L, 0L, 0L, 0L };
    /**
     * Slot where the latest total was inserted into scores. It is -1 when the total did not rank
     * and -6 when the record store failed. The ranking panel is drawn only for values 0 to 4.
     */
    private int rankIndex;
    private int level;
    /**
     * The player's points per level. updateRankings sums them into the run total, and a draw
     * zeroes the current level's entry before replay.
     */
    private int[] levelScores;
    private int totalScore;
    /**
     * A stun lasts this many updates, and stunTimer counts it down to 0.
     */
    private int stunDuration;
    private int stunTimer;
    /**
     * 0 means no move, 1 shortens the line, 2 lengthens it, 3 moves left and 4 moves right. A key
     * press sets it and it stays set until the key is released or a stun starts, so holding a key
     * repeats the move on every update.
     */
    private int moveDirection;
    /**
     * Kept in step with STATE_PAUSED. update does nothing while it is set.
     */
    private boolean paused;
    private static Random random = new Random();
    /**
     * Either flag makes the next update leave for the main menu and clear both flags.
     */
    boolean quitRequested;
    boolean finished;
    long frameStart;
    /**
     * Static and volatile. Pausing sets it, and resuming and every startLevel clear it.
     */
    public static volatile boolean timerPaused;
    /**
     * 0 selects the confirm option of the pause popup and 1 selects cancel. It is not reset, so
     * the last choice carries over to the next pause.
     */
    private int pauseSelection;
    /**
     * Makes updateRankings run at most once per run. load and reset set it to true again.
     */
    boolean rankingPending;
    /**
     * Stays false until the first level leaves the ready state. Until then update returns at once.
     */
    boolean started;
    int counter;

    /**
     * The rod and line positions set here are replaced by startLevel, which load and reset both
     * call.
     */
    public FishGame()
    {
        pauseSelection = 0;
        levelScores = new int[5];
        this.playerRodBaseX = 71;
        this.playerRodBaseY = 32;
        this.opponentRodBaseX = 105;
        this.opponentRodBaseY = 32;
        this.playerRodTipX = 71;
        this.playerRodTipY = 33;
        this.opponentRodTipX = 105;
        this.opponentRodTipY = 33;
        this.playerLineX = 71;
        this.playerLineY = 33;
        this.opponentLineX = 105;
        this.opponentLineY = 33;
        this.playerLineLength = 110;
        this.opponentLineLength = 110;
        // 30 fish slots. Each row holds kind, direction, x, y and points.
        fishes = new int[30][5];
        fishCount = 0;
        stunDuration = 20;
    }

    /**
     * Starts a fresh run at level 0 and loads every image that paint uses.
     */
    public void load()
    {
        totalScore = 0;
        frameCount = 0;
        spawnInterval = 3;
        stunTimer = 0;
        quitRequested = false;
        finished = false;
        started = false;
        frameStart = 0L;
        paused = false;
        rankingPending = true;
        for (int i = 0; i < 5; ++i) {
            levelScores[i] = 0;
        }
        // Kind 4 marks a slot empty, so paint, update and the catch test skip it.
        for (int i = 0; i < 30; ++i) {
            fishes[i][0] = 4;
        }
        level = 0;
        try {
            backgroundImage = Image.createImage("/png/back.png");
            fishSprite1 = Engine.ImageFrame.of(Image.createImage("/png/fish1.png"));
            fishSprite2 = Engine.ImageFrame.of(Image.createImage("/png/fish2.png"));
            fishSprite3 = Engine.ImageFrame.of(Image.createImage("/png/fish3.png"));
            eyeImage1 = Image.createImage("/png/eye1.png");
            eyeImage2 = Image.createImage("/png/eye2.png");
            personImage1 = Image.createImage("/png/person1.png");
            personImage2 = Image.createImage("/png/person2.png");
            deadImage1 = Image.createImage("/png/dead1.png");
            deadImage2 = Image.createImage("/png/dead2.png");
            rodImage1 = Image.createImage("/png/gan1.png");
            rodImage2 = Image.createImage("/png/gan2.png");
            cloudImage = Image.createImage("/png/wuyun.png");
            lightningImage = Image.createImage("/png/leidian.png");
            // This is reached only if every image loaded. If one load throws, the images after it
            // stay null and the level is not started.
            startLevel(false);
        }
        catch (IOException e) {
            System.out.println("can't create background");
        }
    }

    /**
     * Drops the static images. paint draws them, so load has to run again before the next paint.
     */
    public void unload()
    {
        fishSprite2 = null;
        fishSprite3 = null;
        fishSprite1 = null;
        cloudImage = null;
        personImage2 = null;
        personImage1 = null;
        deadImage1 = null;
        deadImage2 = null;
        backgroundImage = null;
        rodImage1 = null;
        lightningImage = null;
        rodImage2 = null;
        eyeImage1 = null;
        eyeImage2 = null;
    }

    /**
     * Sums levelScores into the run total, inserts it into the ranking, and rewrites the record
     * store when the total ranks.
     */
    public void updateRankings()
    {
        totalScore = 0;
        for (int i = 0; i < 5; i++) {
            totalScore += levelScores[i];
        }
        try {
            RecordStore store = RecordStore.openRecordStore("FishTop", true);
            // each score is stored as 16 bytes holding one 4-bit nibble each
            byte[] buffer = new byte[16];
            // The next record ID minus one is taken as the record count. Entries are read from IDs
            // 1 to 5, and a missing one stays 0.
            int recordCount = store.getNextRecordID() - 1;
            for (int i = 0; i < 5; i++) {
                scores[i] = 0L;
            }
            rankIndex = -1;
            for (int i = 0; i < recordCount && i < 5; i++) {
                store.getRecord(i + 1, buffer, 0);
                for (int j = 0; j < 16; j++) {
                    scores[i] |= buffer[j] << j * 4;
                }
            }
            // The total goes in at the first entry strictly below it, so an equal older score
            // keeps the higher place. With {900, 500, 0, 0, 0} and a total of 600, i is 1, entries
            // from 1 down shift one place, and the result is {900, 600, 500, 0, 0} with rankIndex
            // 1.
            for (int i = 0; i < 5; i++) {
                if (scores[i] < totalScore) {
                    // Deleting and recreating the store lets the five entries be added again as
                    // records 1 to 5 in rank order, which the reading loops expect.
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore("FishTop");
                    store = RecordStore.openRecordStore("FishTop", true);
                    for (int j = 4; j > i; j--) {
                        scores[j] = scores[(j - 1)];
                    }
                    scores[i] = totalScore;
                    recordCount++;
                    rankIndex = i;
                    for (int k = 0; k < 5; k++) {
                        for (int j = 0; j < 16; j++) {
                            // Nibble j holds bits 4j to 4j+3 of the score, lowest nibble first.
                            buffer[j] = (byte) (scores[k] >> j * 4 & 0xFL);
                        }
                        store.addRecord(buffer, 0, 16);
                    }
                    break;
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            // -6 lies outside 0..4, so no ranking panel is drawn after a failure.
            rankIndex = -6;
        }
    }

    /**
     * Draws a boxed list with the rank number on the left and the score right-aligned at x 134,
     * with rows 18 pixels apart. The row at rankIndex is drawn in red.
     */
    private void drawRankings(Graphics g)
    {
        g.setFont(Engine.GameCanvas.FONT);
        g.setColor(102, 0, 102);
        g.fillRect(20, 25, 136, 158);
        g.setColor(255, 255, 255);
        g.drawRect(22, 27, 132, 154);
        g.setColor(255, 255, 255);
        g.drawString("\u6392\u884c\u699c", 88, 41, 17);
        g.drawString("\u540d\u6b21            \u5206\u6570", 88, 60, 17);
        for (int i = 0; i < 5; i++) {
            g.setColor(255, 255, 255);
            if (i == rankIndex) {
                g.setColor(255, 0, 0);
            }
            String s = String.valueOf(i + 1);
            g.drawString(s, 44, 79 + i * 18, 20);
            s = String.valueOf(scores[i]);
            g.drawString(s, 134, 79 + i * 18, 24);
        }
    }

    /**
     * Reads the stored ranking into scores the same way updateRankings does, but leaves rankIndex
     * unchanged. Failures are only printed, and scores stay at whatever was read so far.
     */
    public void loadScores()
    {
        try {
            RecordStore store = RecordStore.openRecordStore("FishTop", true);
            byte[] buffer = new byte[16];
            int recordCount = store.getNextRecordID() - 1;
            for (int i = 0; i < 5; i++) {
                scores[i] = 0L;
            }
            for (int i = 0; i < recordCount && i < 5; i++) {
                store.getRecord(i + 1, buffer, 0);
                for (int j = 0; j < 16; j++) {
                    scores[i] |= buffer[j] << j * 4;
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("FT");
        }
    }

    /**
     * Only a level in play can be interrupted. In any other state the call does nothing, and play
     * resumes only through a key in the pause popup.
     */
    public void onPause()
    {
        if (this.state == STATE_PLAYING) {
            this.paused = true;
            timerPaused = true;
            this.state = STATE_PAUSED;
        }
    }

    /**
     * Does the same as load without reloading images, so the images must already be loaded.
     */
    public void reset()
    {
        totalScore = 0;
        frameCount = 0;
        spawnInterval = 3;
        stunTimer = 0;
        quitRequested = false;
        finished = false;
        started = false;
        frameStart = 0L;
        paused = false;
        rankingPending = true;
        for (int i = 0; i < 5; i++)
            levelScores[i] = 0;
        for (int i = 0; i < 30; i++)
            fishes[i][0] = 4;
        level = 0;
        startLevel(false);
    }

    /**
     * Maps the key to a game action and acts according to state. Key presses in any state not
     * listed here are ignored.
     */
    public void onKeyPressed(int keyCode)
    {
        int k = getKeyAction(keyCode);
        switch (state) {
            case STATE_LOST:
                if (k == Canvas.FIRE) {
                    finished = true;
                }
                break;
            case STATE_PAUSED:
                switch (k) {
                    case Canvas.FIRE:
                    case SOFT_KEY_LEFT:
                        // Choosing confirm quits the run: quitRequested sends the next update to
                        // the main menu, and timeLeft is set to 0.
                        if (pauseSelection == 0) {
                            quitRequested = true;
                            timeLeft = 0;
                            return;
                        }
                        timerPaused = false;
                        paused = false;
                        this.state = STATE_PLAYING;
                        break;
                    // The right soft key always resumes, whatever option is selected.
                    case SOFT_KEY_RIGHT:
                        timerPaused = false;
                        paused = false;
                        this.state = STATE_PLAYING;
                        break;
                    case Canvas.RIGHT:
                        pauseSelection = 1;
                        break;
                    case Canvas.LEFT:
                        pauseSelection = 0;
                }
                break;
            // Starts play and starts a new CountdownThread, once for every level that leaves the
            // ready state.
            case STATE_READY:
                if ((k == Canvas.FIRE) || (k == SOFT_KEY_LEFT)) {
                    state = STATE_PLAYING;
                    nextFishSlot = 0;
                    started = true;
                    CountdownThread thread = new CountdownThread();
                    thread.start();
                }
                break;
            case STATE_PLAYING:
                // The left soft key pauses the game. While a stun runs, no move or catch is taken.
                if (k == SOFT_KEY_LEFT) {
                    paused = true;
                    timerPaused = true;
                    state = STATE_PAUSED;
                }
                if (stunTimer != 0)
                    break;
                switch (k) {
                    case Canvas.LEFT:
                        moveDirection = 3;
                        break;
                    case Canvas.DOWN:
                        moveDirection = 2;
                        break;
                    case Canvas.UP:
                        moveDirection = 1;
                        break;
                    case Canvas.RIGHT:
                        moveDirection = 4;
                        break;
                    // Catches every live fish whose head window holds the player's hook, so one
                    // press can score several fish. The fish is worth kind * 200 + 100, which
                    // gives 100, 300 or 500 points.
                    case Canvas.FIRE:
                        for (int j = 0; j < 30; j++) {
                            // A right-swimming fish has its head at its right end, so the hook x
                            // must lie strictly between x + width - 19 and x + width - 2. A
                            // left-swimming fish needs the hook x strictly between x and x + 19.
                            // In both cases the hook y must lie strictly inside the fish's height.
                            if ((fishes[j][0] >= 4) || (
                                ((fishes[j][1] != 0) || (this.playerLineX >= fishes[j][2] + fishWidths[fishes[j][0]] - 2) || (this.playerLineX <= fishes[j][2] + fishWidths[fishes[j][0]] - fishWidths[0]) || (this.playerLineY + this.playerLineLength <= fishes[j][3]) || (this.playerLineY + this.playerLineLength >= fishes[j][3] + fishHeights[fishes[j][0]]))
                                && ((fishes[j][1] != 1) || (this.playerLineX >= fishes[j][2] + fishWidths[0]) || (this.playerLineX <= fishes[j][2]) || (this.playerLineY + this.playerLineLength <= fishes[j][3]) || (this.playerLineY + this.playerLineLength >= fishes[j][3] + fishHeights[fishes[j][0]]))))
                                continue;
                            fishes[j][4] = (fishes[j][0] * 200 + 100);
                            levelScores[level] += fishes[j][4];
                            // Kind 7 turns the slot into a score popup. paint lowers it by one on
                            // each draw until it reaches the empty kind 4.
                            fishes[j][0] = 7;
                            fishCount -= 1;
                            canvas.soundPlayer.play(SoundPlayer.SOUND_SLOT_2, 1);
                        }
                        break;
                }
                break;
            // Winning level 4, the fifth and last, ends the run. Any earlier win starts the next
            // level.
            case STATE_WON:
                if (k == Canvas.FIRE) {
                    if (level == 4) {
                        finished = true;
                        return;
                    }
                    startLevel(true);
                }
                break;
            // A draw replays the same level with that level's points cleared.
            case STATE_DRAW:
                if (k == Canvas.FIRE) {
                    levelScores[level] = 0;
                    startLevel(false);
                }
                break;
        }
    }

    /**
     * Only arrow releases clear the move, and only while playing. A held arrow keeps moving the
     * line on every update until it is released.
     */
    public void onKeyReleased(int keyCode) {
        if (this.state == STATE_PLAYING) {
            switch (getKeyAction(keyCode)) {
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                    moveDirection = 0;
            }
        }
    }

    /**
     * Puts both rods and lines back at their start positions, sets the ready state and loads the
     * level's time. With flag true it first moves on to the next level.
     */
    public void startLevel(boolean flag) {
        moveDirection = 0;
        this.playerRodBaseX = 43;
        this.playerRodBaseY = 47;
        this.opponentRodBaseX = 132;
        this.opponentRodBaseY = 47;
        this.playerRodTipX = 69;
        this.playerRodTipY = 32;
        this.opponentRodTipX = 106;
        this.opponentRodTipY = 32;
        this.playerLineX = 69;
        this.playerLineY = 32;
        this.opponentLineX = 106;
        this.opponentLineY = 32;
        this.playerLineLength = 110;
        this.opponentLineLength = 110;
        state = STATE_READY;
        if (flag) {
            level += 1;
        }
        // The time is read after the level increment, so it belongs to the level about to be
        // played.
        timeLeft = levelTimes[level];
        timerPaused = false;
        fishCount = 0;
        opponentScore = 0;
    }

    /**
     * Draws the background, both figures and both rods in every state, then adds the overlay for
     * the current state.
     */
    public void paint(Graphics g)
    {
        g.drawImage(backgroundImage, 0, 0, 20);
        g.drawImage(personImage1, 0, 45, 20);
        g.drawImage(personImage2, 156, 45, 20);
        g.drawImage(rodImage1, 19, 48, 20);
        g.drawImage(rodImage2, 131, 48, 20);
        switch (state) {
            case STATE_READY:
                g.setColor(102, 0, 102);
                g.fillRect(52, 84, 72, 40);
                g.setColor(255, 255, 255);
                g.drawRect(54, 86, 68, 36);
                g.setFont(Engine.GameCanvas.FONT);
                g.setColor(255, 255, 255);
                String s = "\u7b2c ";
                s = s + (level + 1) + " \u5173";
                g.drawString(s, 88, 96, 17);
                break;
            case STATE_PLAYING:
            {
                g.setFont(Engine.GameCanvas.FONT);
                g.setColor(0, 0, 0);
                // The player's level points go at x 25, the remaining time at x 80 and the
                // opponent's points at x 130.
                String text = "" + levelScores[level];
                g.drawString(text, 25, 10, 20);
                text = "" + opponentScore;
                g.drawString(text, 130, 10, 20);
                text = "" + timeLeft;
                g.drawString(text, 80, 10, 20);
                g.setColor(0, 0, 0);
                // update counts the stun down once in the frame that starts it
                if (stunTimer == stunDuration - 1) {
                    g.drawImage(lightningImage, 19, 21, 20);
                }
                if (stunTimer > 0) {
                    g.drawImage(cloudImage, 64, 0, 20);
                    g.drawImage(deadImage1, 0, 45, 20);
                }
                // The eye image depends on which side of x 88 the player's line hangs.
                if (this.playerLineX < 88) {
                    g.drawImage(eyeImage2, 76, 168, 20);
                }
                else {
                    g.drawImage(eyeImage1, 76, 168, 20);
                }
                g.drawLine(this.playerRodBaseX, this.playerRodBaseY, this.playerRodTipX, this.playerRodTipY);
                g.drawLine(this.opponentRodBaseX, this.opponentRodBaseY, this.opponentRodTipX, this.opponentRodTipY);
                g.drawLine(this.playerLineX, this.playerLineY, this.playerLineX, this.playerLineY + this.playerLineLength);
                g.drawLine(this.opponentLineX, this.opponentLineY, this.opponentLineX, this.opponentLineY + this.opponentLineLength);
                try {
                    // A right-swimming fish (direction 0) is drawn flipped horizontally and a
                    // left-swimming fish unflipped. Kinds 5 to 7 draw the slot's points at its
                    // position.
                    for (int i = 0; i < 30; i++)
                        if (fishes[i][0] != 4)
                            switch (fishes[i][0]) {
                                case 0:
                                    if (fishes[i][1] == 0)
                                        fishSprite1.setTransform(Engine.ImageFrame.FLIP_HORIZONTAL);
                                    else {
                                        fishSprite1.setTransform(Engine.ImageFrame.FLIP_NONE);
                                    }
                                    fishSprite1.draw(g, fishes[i][2], fishes[i][3]);
                                    break;
                                case 1:
                                    if (fishes[i][1] == 0)
                                        fishSprite2.setTransform(Engine.ImageFrame.FLIP_HORIZONTAL);
                                    else {
                                        fishSprite2.setTransform(Engine.ImageFrame.FLIP_NONE);
                                    }
                                    fishSprite2.draw(g, fishes[i][2], fishes[i][3]);
                                    break;
                                case 2:
                                    if (fishes[i][1] == 0) {
                                        fishSprite3.setTransform(Engine.ImageFrame.FLIP_HORIZONTAL);
                                    }
                                    else
                                        fishSprite3.setTransform(Engine.ImageFrame.FLIP_NONE);
                                    fishSprite3.draw(g, fishes[i][2], fishes[i][3]);
                                    break;
                                case 7:
                                case 6:
                                case 5:
                                    // score popup of a caught fish, shown for three frames
                                    g.setColor(255, 255, 0);
                                    g.drawString("" + fishes[i][4], fishes[i][2], fishes[i][3], 20);
                                    // Popups expire in paint, not in update, so how long one lasts
                                    // depends on how often paint runs.
                                    fishes[i][0]--;
                            }
                }
                catch (Exception e)
                {
                    System.out.println("paint fish:" + e.toString());
                }
                break;
            }
            case STATE_PAUSED:
                g.setColor(102, 0, 102);
                g.fillRect(25, 66, 126, 76);
                g.setColor(255, 255, 255);
                g.drawRect(27, 68, 122, 72);
                g.setFont(Engine.GameCanvas.FONT);
                g.drawString("\u6682\u505c\u6e38\u620f", 88, 77, 17);
                g.drawString("\u8fd4\u56de\u5230\u4e3b\u83dc\u5355\u5417\uff1f", 88, 97, 17);
                g.drawString("\u786e\u5b9a", 41, 118, 20);
                g.drawString("\u53d6\u6d88", 135, 118, 24);
                g.setColor(255, 255, 0);
                if (pauseSelection == 0)
                    g.drawString("\u786e\u5b9a", 41, 118, 20);
                else
                    g.drawString("\u53d6\u6d88", 135, 118, 24);
                break;
            case STATE_LOST:
                g.setColor(102, 0, 102);
                g.fillRect(52, 84, 72, 40);
                g.setColor(255, 255, 255);
                g.drawRect(54, 86, 68, 36);
                g.setFont(Engine.GameCanvas.FONT);
                g.setColor(255, 255, 255);
                g.drawString("\u4f60\u8f93\u4e86", 88, 96, 17);
                // The ranking is saved on the first paint after a loss. rankingPending stops it
                // from being saved again on later paints.
                if (rankingPending) {
                    rankingPending = false;
                    updateRankings();
                }
                if ((rankIndex >= 0) && (rankIndex < 5))
                    drawRankings(g);
                break;
            case STATE_WON:
                g.setColor(102, 0, 102);
                g.fillRect(52, 84, 72, 40);
                g.setColor(255, 255, 255);
                g.drawRect(54, 86, 68, 36);
                g.setFont(Engine.GameCanvas.FONT);
                g.setColor(255, 255, 255);
                g.drawString("\u4f60\u8d62\u4e86", 88, 96, 17);
                // Only a win on the last level saves the ranking. Earlier wins leave it untouched.
                if (level == 4) {
                    if (rankingPending) {
                        rankingPending = false;
                        updateRankings();
                    }
                    if ((rankIndex >= 0) && (rankIndex < 5))
                        drawRankings(g);
                }
                break;
            case STATE_DRAW:
                g.setColor(102, 0, 102);
                g.fillRect(52, 84, 72, 40);
                g.setColor(255, 255, 255);
                g.drawRect(54, 86, 68, 36);
                g.setFont(Engine.GameCanvas.FONT);
                g.setColor(255, 255, 255);
                g.drawString("\u5e73\u5c40", 88, 96, 17);
        }
    }

    public void onResume()
    {
    }

    /**
     * Runs one frame of play. It does work only after a level has started, only while playing and
     * only when not paused, and a pending quit or finish takes priority over everything.
     */
    public void update()
    {
        if (!started)
            return;
        if ((quitRequested) || (finished)) {
            quitRequested = false;
            finished = false;
            try {
                // Switching to the main menu ends the run. The flags were cleared first, so a
                // later update does not switch again.
                canvas.switchScreen(canvas.mainMenu.index);
            } catch (Exception e) {
                System.out.println("fishing err");
            }

            return;
        }
        if ((state == STATE_PLAYING) && (!paused)) {
            // Spawns at most one fish per frame, and only when the wait has passed and fewer than
            // 30 fish are live.
            if ((frameCount % spawnInterval == 0) && (fishCount < 30)) {
                // A draw from 0 to 8 gives kind 0 for 0 to 4 (5 in 9), kind 1 for 5 to 7 (3 in 9)
                // and kind 2 for 8 (1 in 9).
                int kind = Math.abs(random.nextInt()) % 9;
                if (kind < 5)
                    fishes[nextFishSlot][0] = 0;
                else if (kind < 8)
                    fishes[nextFishSlot][0] = 1;
                else {
                    fishes[nextFishSlot][0] = 2;
                }
                // Direction 0 starts at the left edge x 35 and swims right. Direction 1 starts at
                // x 122 and swims left.
                fishes[nextFishSlot][1] = (Math.abs(random.nextInt()) % 2);
                if (fishes[nextFishSlot][1] == 0)
                    fishes[nextFishSlot][2] = 35;
                else {
                    fishes[nextFishSlot][2] = 122;
                }
                // Each kind swims in its own depth band: y 95 to 124, 127 to 156, or 155 to 184.
                switch (fishes[nextFishSlot][0]) {
                    case 0:
                        fishes[nextFishSlot][3] = (95 + Math.abs(random.nextInt()) % 30);
                        break;
                    case 1:
                        fishes[nextFishSlot][3] = (127 + Math.abs(random.nextInt()) % 30);
                        break;
                    case 2:
                        fishes[nextFishSlot][3] = (155 + Math.abs(random.nextInt()) % 30);
                        break;
                }
                nextFishSlot = ((nextFishSlot + 1) % 30);
                // The next wait is drawn below the level's bound and raised by half the bound when
                // it falls in the lower half. At level 0 a draw of 7 becomes 22. The smallest
                // possible wait is 7, so the modulo above never divides by zero.
                spawnInterval = Math.abs(random.nextInt()) % spawnIntervals[level];
                if (spawnInterval < spawnIntervals[level] / 2)
                    spawnInterval += spawnIntervals[level] / 2;
                frameCount = 0;
                fishCount += 1;
            }
            // the opponent moves its line at random; moves into the eye area are undone
            if (frameCount % fishSpeedSteps[level] == 0) {
                // Six outcomes: 0 shortens the line by 8, 1 lengthens it by 8, 2 moves it left by
                // 5, 3 moves it right by 5, and 4 or 5 leave it still. Shortening stops once the
                // hook is at y 101 or above.
                switch (Math.abs(random.nextInt()) % 6) {
                    case 0:
                        if ((this.opponentLineLength >= 8) && (this.opponentLineLength + this.opponentLineY > 101)) {
                            this.opponentLineLength -= 8;
                            if ((this.opponentLineY + this.opponentLineLength < 187) && (this.opponentLineY + this.opponentLineLength > 160) && (this.opponentLineX < 103) && (this.opponentLineX > 73))
                                this.opponentLineLength += 8;
                        }
                        break;
                    case 1:
                        if (this.opponentLineLength + this.opponentLineY < SCREEN_HEIGHT) {
                            this.opponentLineLength += 8;
                            if ((this.opponentLineY + this.opponentLineLength < 187) && (this.opponentLineY + this.opponentLineLength > 160) && (this.opponentLineX < 103) && (this.opponentLineX > 73))
                                this.opponentLineLength -= 8;
                        }
                        break;
                    case 2:
                        if (this.opponentLineLength + this.opponentLineY > 101) {
                            int savedTipX = this.opponentRodTipX;
                            int savedTipY = this.opponentRodTipY;
                            int savedLineX = this.opponentLineX;
                            int savedLineY = this.opponentLineY;
                            if ((this.opponentRodTipX > 46) && (this.opponentLineX <= this.opponentRodTipX)) {
                                this.opponentRodTipX -= 5;
                                // The tip stays on the rod's slope of 29/52. Starting from base
                                // (132, 47), a tip at x 101 gets y = 47 - 31 * 29 / 52 = 47 - 17 =
                                // 30.
                                this.opponentRodTipY = (this.opponentRodBaseY - (this.opponentRodBaseX - this.opponentRodTipX) * 29 / 52);
                            }
                            if (this.opponentLineX > 46) {
                                this.opponentLineX -= 5;
                                this.opponentLineY = (this.opponentRodBaseY - (this.opponentRodBaseX - this.opponentLineX) * 29 / 52);
                            }
                            if ((this.opponentLineY + this.opponentLineLength < 187) && (this.opponentLineY + this.opponentLineLength > 160) && (this.opponentLineX < 103) && (this.opponentLineX > 73)) {
                                this.opponentRodTipX = savedTipX;
                                this.opponentRodTipY = savedTipY;
                                this.opponentLineX = savedLineX;
                                this.opponentLineY = savedLineY;
                            }
                        }
                        break;
                    case 3:
                    {
                        int savedTipX = this.opponentRodTipX;
                        int savedTipY = this.opponentRodTipY;
                        int savedLineX = this.opponentLineX;
                        int savedLineY = this.opponentLineY;
                        if (this.opponentRodTipX < 131) {
                            this.opponentRodTipX += 5;
                            this.opponentRodTipY = (this.opponentRodBaseY - (this.opponentRodBaseX - this.opponentRodTipX) * 29 / 52);
                        }
                        if (this.opponentLineX < 131) {
                            this.opponentLineX += 5;
                            this.opponentLineY = (this.opponentRodBaseY - (this.opponentRodBaseX - this.opponentLineX) * 29 / 52);
                        }
                        if ((this.opponentLineY + this.opponentLineLength < 187) && (this.opponentLineY + this.opponentLineLength > 160) && (this.opponentLineX < 103) && (this.opponentLineX > 73)) {
                            this.opponentRodTipX = savedTipX;
                            this.opponentRodTipY = savedTipY;
                            this.opponentLineX = savedLineX;
                            this.opponentLineY = savedLineY;
                        }
                        break;
                    }
                }

            }

            try
            {
                // Busy-waits the level's frame delay on the calling thread, so update blocks for
                // that long on every playing frame.
                this.frameStart = System.currentTimeMillis();
                while (System.currentTimeMillis() - this.frameStart < frameDelays[level]);
            } catch (Exception e) {
                System.out.println("can't stop thread");
            }
            // Applies the held move unless the player is stunned. Up and down change the line
            // length by 8, and left and right shift the tip and line by 5.
            if ((stunTimer == 0) && (moveDirection != 0)) {
                switch (moveDirection) {
                    case 1:
                        if (this.playerLineLength <= 0) break;
                        this.playerLineLength -= 8; break;
                    case 3:
                        if (this.playerRodTipX > 46) {
                            this.playerRodTipX -= 5;
                            // The y value keeps the tip on the rod's slope from base (43, 47).
                            // Moving left uses 14/26, so x 64 gives 47 - 21 * 14 / 26 = 36. Moving
                            // right uses 29/52, so x 74 gives 47 - 31 * 29 / 52 = 30.
                            this.playerRodTipY = (this.playerRodBaseY - (this.playerRodTipX - this.playerRodBaseX) * 14 / 26);
                        }
                        if (this.playerLineX <= 46) break;
                        this.playerLineX -= 5;
                        this.playerLineY = (this.playerRodBaseY - (this.playerLineX - this.playerRodBaseX) * 14 / 26); break;
                    case 4:
                        if ((this.playerRodTipX < 131) && (this.playerLineX >= this.playerRodTipX)) {
                            this.playerRodTipX += 5;
                            this.playerRodTipY = (this.playerRodBaseY - (this.playerRodTipX - this.playerRodBaseX) * 29 / 52);
                        }
                        if (this.playerLineX < 131) {
                            this.playerLineX += 5;
                            this.playerLineY = (this.playerRodBaseY - (this.playerLineX - this.playerRodBaseX) * 29 / 52);
                        }
                        break;
                    case 2:
                        if (this.playerLineY + this.playerLineLength >= SCREEN_HEIGHT) break;
                        this.playerLineLength += 8;
                }

                // touching the eye area stuns the player
                if ((this.playerLineY + this.playerLineLength < 187) && (this.playerLineY + this.playerLineLength > 160) && (this.playerLineX < 103) && (this.playerLineX > 73)) {
                    // The stun drops to 19 in this same update, which is the value at which paint
                    // shows the lightning.
                    stunTimer = stunDuration;

                    moveDirection = 0;
                }
            }
            // Moves each live fish by its kind's speed. A fish that reaches x 122 going right, or
            // x 35 going left, is freed to kind 4.
            for (int i = 0; i < 30; i++) {
                if (fishes[i][0] < 4) {
                    if (fishes[i][1] == 0) {
                        if (fishes[i][2] < 122)
                            fishes[i][2] += fishSpeeds[fishes[i][0]];
                        else {
                            fishes[i][0] = 4;
                            fishCount -= 1;
                        }
                    } else if (fishes[i][1] == 1) {
                        if (fishes[i][2] > 35)
                            fishes[i][2] -= fishSpeeds[fishes[i][0]];
                        else {
                            fishes[i][0] = 4;
                            fishCount -= 1;
                        }
                    }
                }
                if (fishes[i][0] < 4) {
                    // The opponent catches automatically, with no key press, whenever its hook
                    // sits in a fish's head window. The test is the same one the player's FIRE key
                    // uses.
                    if ((fishes[i][1] == 0) && (this.opponentLineX < fishes[i][2] + fishWidths[fishes[i][0]] - 2) && (this.opponentLineX > fishes[i][2] + fishWidths[fishes[i][0]] - fishWidths[0]) && (this.opponentLineY + this.opponentLineLength > fishes[i][3]) && (this.opponentLineY + this.opponentLineLength < fishes[i][3] + fishHeights[fishes[i][0]]) || (fishes[i][1] == 1) && (this.opponentLineX < fishes[i][2] + fishWidths[0]) && (this.opponentLineX > fishes[i][2]) && (this.opponentLineY + this.opponentLineLength > fishes[i][3]) && (this.opponentLineY + this.opponentLineLength < fishes[i][3] + fishHeights[fishes[i][0]])) {
                        fishes[i][4] = (fishes[i][0] * 200 + 100);

                        opponentScore += fishes[i][4];

                        fishes[i][0] = 7;

                        fishCount -= 1;
                    }
                }
            }

            // When the stun runs out, the player's rod and line snap back to their start
            // positions. Any progress made before the stun is lost.
            if (stunTimer > 0) {
                stunTimer -= 1;
                if (stunTimer == 0) {
                    this.playerRodBaseX = 43;
                    this.playerRodBaseY = 47;
                    this.playerRodTipX = 69;
                    this.playerRodTipY = 32;
                    this.playerLineX = 69;
                    this.playerLineY = 32;
                    this.playerLineLength = 110;
                }
            }

            // The level ends when timeLeft reaches zero or below: the higher score wins, an equal
            // one is a draw. frameCount is not advanced on this update.
            if (timeLeft <= 0) {
                if (levelScores[level] > opponentScore)
                    state = STATE_WON;
                else if (levelScores[level] < opponentScore)
                    state = STATE_LOST;
                else {
                    state = STATE_DRAW;
                }
                return;
            }
            // frameCount goes up only on frames where the level goes on, and it drives both the
            // spawn timing and the opponent's step timing.
            frameCount += 1;
        }
        else
        {
            return;
        }
    }
}
