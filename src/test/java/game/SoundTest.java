/*
 * Checks that the settings switch the music: with sound on, the player runs its sequencer; turning
 * sound off closes that player, and a later play creates none.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Engine.GameCanvas;
import Engine.Host;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

public class SoundTest {

    /** Sets the sound in the settings screen and confirms it with fire. */
    static void setSound(boolean on) {
        GameCanvas canvas = Host.start();
        MenuTest.openSettings();
        // soundOff is a byte that is 0 for on; left toggles it only when it differs from the
        // wanted value.
        if ((Byte) Host.get(canvas.mainMenu, "soundOff") != (on ? 0 : 1)) {
            Host.action(Canvas.LEFT);
        }
        Host.action(Canvas.FIRE);
        Host.waitMenuState(MainMenu.STATE_MAIN);
    }

    @Test
    public void soundOnPlaysTheMusicAndOffStopsIt() throws Exception {
        SoundPlayer sound = Host.start().soundPlayer;
        setSound(true);
        Player music = sound.player;
        assertEquals(Player.STARTED, music.getState());
        // the host's player says STARTED even when it could not open the sequencer
        assertTrue(((Sequencer) Host.get(music, "sequencer")).isRunning());
        setSound(false);
        assertEquals(Player.CLOSED, music.getState());
        // With sound off, play leaves the player field null.
        sound.play(SoundPlayer.SOUND_SLOT_2, 1);
        assertNull(sound.player);
    }
}
