/*
 * Plays FishGame through the real canvas. Tests start a level from the menu, press keys through
 * Host, and read or write the game's private fields, including its fishes table and static clock,
 * to set up catches, stuns and level ends. The clock runs on a CountdownThread and the game
 * updates on its own, so every check waits with Host.waitFor or updates instead of assuming
 * timing. A clock left running by an earlier test is stopped before each new game.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Engine.GameCanvas;
import Engine.Host;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** A game from the level popup to its end. */
public class GameTest {

    /**
     * Values of the game's state field that these tests wait for or assert.
     */
    private static final int READY = 1, PLAYING = 2, PAUSED = 5, LOST = 7, WON = 8, DRAW = 9;
    private final GameCanvas canvas = Host.start();
    private final FishGame game = canvas.fishGame;

    private int get(String field) {
        return (Integer) Host.get(game, field);
    }

    /**
     * The hook sits at the line's top y plus its length.
     */
    private int hookY() {
        return get("playerLineY") + get("playerLineLength");
    }

    private int[] levelScores() {
        return (int[]) Host.get(game, "levelScores");
    }

    private void waitState(int state) {
        Host.waitFor("game state " + state, () -> get("state") == state);
    }

    /** Ends the level's clock as quitting does, and waits for its thread to finish. */
    private static void stopClock() throws InterruptedException {
        // timeLeft is static, so zeroing it reaches whichever clock thread is running; join waits
        // up to 5 s for that thread to exit.
        FishGame.timeLeft = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CountdownThread) {
                thread.join(5000);
            }
        }
    }

    /** Starts a new game from the main menu: its first level's popup. */
    private void newGame() throws InterruptedException {
        stopClock();
        Host.runItem(0);
        Host.waitScreen(game);
        assertEquals(READY, get("state"));
    }

    private void play() throws InterruptedException {
        newGame();
        Host.action(Canvas.FIRE);
        assertEquals(PLAYING, get("state"));
    }

    /** Holds the key of a game action down until the condition holds. */
    private void hold(int action, BooleanSupplier until) {
        int key = canvas.getKeyCode(action);
        Host.waitFor("the keys", () -> canvas.lastKey == 0);
        canvas.keyPressed(key);
        try {
            Host.waitFor("the move", until);
        } finally {
            // Releasing in finally keeps a failed wait from leaving the key held for later tests.
            canvas.keyReleased(key);
        }
    }

    private void updates(int count) {
        for (int i = 0; i < count; i++) {
            int frame = game.frameCount;
            Host.waitFor("an update", () -> game.frameCount != frame);
        }
    }

    /** The kind goes in last, so that the game never sees a fish half placed. */
    private void putFish(int slot, int kind, int direction, int x, int y) {
        int[] fish = game.fishes[slot];
        // Kind 4 is what clearFish writes for an empty slot.
        fish[0] = 4;
        fish[1] = direction;
        fish[2] = x;
        fish[3] = y;
        fish[0] = kind;
    }

    private void clearFish() {
        for (int i = 0; i < 30; i++) {
            game.fishes[i][0] = 4;
        }
    }

    @Test
    public void theLevelPopupStartsTheClockWhichHoldsWhilePaused() throws Exception {
        newGame();
        assertEquals(0x660066, Host.pixel(53, 85));
        Host.press(GameCanvas.SOFT_KEY_LEFT);
        assertEquals(PLAYING, get("state"));
        // The clock starts at 60, so 59 means one second has passed.
        Host.waitFor("a second", () -> FishGame.timeLeft == 59);
        Host.press(GameCanvas.SOFT_KEY_LEFT);
        assertEquals(PAUSED, get("state"));
        int held = FishGame.timeLeft;
        // a second that had begun may still end
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) {
            assertTrue(FishGame.timeLeft >= held - 1);
        }
        // Resuming must take at least one more second off the value held after the wait.
        int paused = FishGame.timeLeft;
        Host.press(GameCanvas.SOFT_KEY_RIGHT);
        Host.waitFor("the clock", () -> FishGame.timeLeft < paused);
    }

    @Test
    public void arrowsMoveTheRodAndHookWithinBoundsAndFireCatchesAtTheHead() throws Exception {
        play();
        // 44 is the left limit of the line, and the rod tip follows it there.
        hold(Canvas.LEFT, () -> get("playerLineX") == 44);
        assertEquals(44, get("playerRodTipX"));
        hold(Canvas.DOWN, () -> hookY() >= 208);
        // Still holding down for two more updates, the hook must stay short of 216.
        hold(Canvas.DOWN, () -> {
            updates(2);
            return hookY() < 216;
        });
        hold(Canvas.UP, () -> hookY() < 190);
        hold(Canvas.LEFT, () -> {
            updates(2);
            return get("playerLineX") == 44;
        });
        int x = get("playerLineX");
        int y = hookY();
        // three kinds swimming left with the hook just inside their heads, one beside the hook
        putFish(26, 0, 1, x - 1, y - 1);
        putFish(27, 1, 1, x - 1, y - 1);
        putFish(28, 2, 1, x - 1, y - 1);
        // Swimming right from x + 1, this fish is beside the hook and is not caught, so its kind
        // stays 0.
        putFish(29, 0, 0, x + 1, y - 1);
        Host.action(Canvas.FIRE);
        // Three catches worth 100, 300 and 500 make 900.
        assertEquals(900, levelScores()[0]);
        // each caught fish is now a popup of its points, counted down by paint from 7 to 4
        for (int slot = 26; slot < 29; slot++) {
            assertTrue(game.fishes[slot][0] >= 4);
            assertEquals(100 + 200 * (slot - 26), game.fishes[slot][4]);
        }
        assertEquals(0, game.fishes[29][0]);
    }

    @Test
    public void theOpponentCatchesAtItsHookAndKeepsOutOfTheEye() throws Exception {
        play();
        clearFish();
        // its hook moves 5 across or 8 down an update: the fish stays around it
        putFish(29, 0, 1, get("opponentLineX") - 8, get("opponentLineY") + get("opponentLineLength") - 9);
        Host.waitFor("the catch", () -> get("opponentScore") == 100);
        // The opponent's catch adds nothing to the player's level score.
        assertEquals(0, levelScores()[0]);
        // just above the eye: moves down are undone
        Host.set(game, "opponentLineX", 88);
        Host.set(game, "opponentLineLength", 156 - get("opponentLineY"));
        for (int i = 0; i < 40; i++) {
            updates(1);
            int hookY = get("opponentLineY") + get("opponentLineLength");
            int lineX = get("opponentLineX");
            assertFalse(hookY > 160 && hookY < 187 && lineX > 73 && lineX < 103);
        }
    }

    @Test
    public void theEyeStunsThePlayerWhoCanStillPauseThenRodAndLineGoBack() throws Exception {
        play();
        hold(Canvas.RIGHT, () -> get("playerLineX") >= 79);
        // Moving down from x 79 reaches the eye, which starts stunTimer.
        hold(Canvas.DOWN, () -> get("stunTimer") > 0);
        int lineX = get("playerLineX");
        // While the player is stunned, right leaves the line where it is.
        hold(Canvas.RIGHT, () -> {
            updates(2);
            return get("playerLineX") == lineX;
        });
        Host.press(GameCanvas.SOFT_KEY_LEFT);
        assertEquals(PAUSED, get("state"));
        Host.press(GameCanvas.SOFT_KEY_RIGHT);
        // cloud and fallen figure
        int[] screen = Host.screen();
        assertEquals(0x3c3c46, screen[176 + 65]);
        assertEquals(0x505050, screen[46 * 176 + 1]);
        // Stopping ticks keeps stunTimer at 19 while the frame with the lightning is painted.
        canvas.running = false;
        Host.waitFor("no tick", () -> !(Boolean) Host.get(canvas, "ticking"));
        Host.set(game, "stunTimer", 19);
        assertEquals("lightning", 0xffff00, Host.pixel(20, 22));
        canvas.running = true;
        Host.waitFor("the stun's end", () -> get("stunTimer") == 0);
        // Rod tip 69,32, line top 69,32 and length 110 are the positions the stun returns to.
        assertArrayEquals(new int[]{69, 32, 69, 32, 110}, new int[]{get("playerRodTipX"), get("playerRodTipY"),
                get("playerLineX"), get("playerLineY"), get("playerLineLength")});
    }

    @Test
    public void thePausePopupResumesOnCancelAndQuitsOnOk() throws Exception {
        play();
        Host.press(GameCanvas.SOFT_KEY_LEFT);
        assertTrue(FishGame.timerPaused);
        assertEquals(0x660066, Host.pixel(26, 67));
        // RIGHT then FIRE picks cancel and resumes the clock; RIGHT, LEFT, FIRE moves back to ok
        // and quits to the menu.
        Host.action(Canvas.RIGHT);
        Host.action(Canvas.FIRE);
        assertEquals(PLAYING, get("state"));
        assertFalse(FishGame.timerPaused);
        Host.press(GameCanvas.SOFT_KEY_LEFT);
        Host.action(Canvas.RIGHT);
        Host.action(Canvas.LEFT);
        Host.action(Canvas.FIRE);
        Host.waitScreen(canvas.mainMenu);
    }

    @Test
    public void thePhonePausingTheMidletPausesTheGameAndItsTicks() throws Exception {
        play();
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(canvas.midlet);
        // pauseApp and startApp are called as the phone would call them; resuming restarts ticks
        // but leaves the game paused until the right soft key.
        midlet.pauseApp();
        assertEquals(PAUSED, get("state"));
        assertFalse(canvas.running);
        midlet.startApp();
        assertTrue(canvas.running);
        Host.press(GameCanvas.SOFT_KEY_RIGHT);
        assertEquals(PLAYING, get("state"));
    }

    /** Ends the level now with these scores. */
    private void endLevel(int player, int opponent) throws InterruptedException {
        clearFish();
        // Writes the current level's score, so this helper works on any level.
        levelScores()[get("level")] = player;
        Host.set(game, "opponentScore", opponent);
        // A zero clock ends the level, and the game then compares the two scores.
        stopClock();
    }

    @Test
    public void aDrawReplaysTheLevelAndAWinStartsTheNext() throws Exception {
        play();
        endLevel(300, 300);
        waitState(DRAW);
        Host.action(Canvas.FIRE);
        assertEquals(READY, get("state"));
        // A draw resets the level's score and keeps level 0.
        assertEquals(0, levelScores()[0]);
        assertEquals(0, get("level"));
        Host.action(Canvas.FIRE);
        // 100000 against 0 wins; the next level starts at index 1 with the clock back at 60.
        endLevel(100000, 0);
        waitState(WON);
        Host.action(Canvas.FIRE);
        assertEquals(READY, get("state"));
        assertEquals(1, get("level"));
        assertEquals(60, FishGame.timeLeft);
    }

    @Test
    public void aLossRanksTheTotalBelowAnEqualScoreAndDropsTheSixth() throws Exception {
        // Stored scores, highest first; a total of 500 ties the third of them.
        Host.storeScores(1300, 900, 500, 300, 100);
        play();
        endLevel(500, 100000);
        waitState(LOST);
        // The tied total ranks below the stored 500, at index 3, and 100 no longer fits in the
        // five rows.
        Host.waitFor("the ranking", () -> get("rankIndex") == 3);
        // the fourth row, the new one, is the only one in red
        int[] screen = Host.screen();
        int redRows = 0;
        for (int y = 0; y < 208; y++) {
            for (int x = 0; x < 176; x++) {
                if (screen[y * 176 + x] == 0xff0000) {
                    // Row 3 of 18-pixel rows starting at y 79 spans y 133 to 150.
                    assertTrue("red at y " + y, y >= 79 + 3 * 18 && y < 79 + 4 * 18);
                    redRows++;
                    break;
                }
            }
        }
        assertTrue(redRows > 0);
        Host.action(Canvas.FIRE);
        Host.waitScreen(canvas.mainMenu);
        Host.runItem(2);
        Host.waitMenuState(MainMenu.STATE_RANKING);
        assertArrayEquals(new long[]{1300, 900, 500, 500, 300}, canvas.mainMenu.scores);
    }

    @Test
    public void winningTheFifthLevelEndsTheGameWithItsTotal() throws Exception {
        Host.clearStore("FishTop");
        play();
        // Level index 4 is the fifth; its 100000 plus the first level's 700 gives a total of
        // 100700, ranked first in an empty store.
        levelScores()[0] = 700;
        Host.set(game, "level", 4);
        endLevel(100000, 0);
        waitState(WON);
        Host.waitFor("the ranking", () -> get("rankIndex") == 0);
        Host.action(Canvas.FIRE);
        Host.waitScreen(canvas.mainMenu);
        Host.runItem(2);
        Host.waitMenuState(MainMenu.STATE_RANKING);
        assertArrayEquals(new long[]{100700, 0, 0, 0, 0}, canvas.mainMenu.scores);
    }
}
