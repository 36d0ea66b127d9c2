/*
 * Plays one MIDI resource at a time through a single Player and replaces any track already
 * playing. play loads the resource named after the slot id, for example id 1 opens /1.mid with
 * MIME_TYPES[1], then steps the player through realize, prefetch and start at full volume.
 * setMuted(true) stops the current track, and later play calls do nothing until sound is unmuted.
 */
package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

    boolean muted;
    Player player = null;
    public static final String[] MIME_TYPES = new String[]{"audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/midi",
        "audio/midi"};
    public static final int SOUND_SLOT_1 = 1;
    public static final int SOUND_SLOT_2 = 2;
    public static final int SOUND_SLOT_3 = 3;
    public static final int SOUND_SLOT_4 = 4;
    public static final int SOUND_SLOT_5 = 5;

    public void playerUpdate(Player player, String event, Object eventData) {
    }

    public void setMuted(boolean mute) {
        muted = mute;
        if (muted == true) {
            stopPlayer();
        }
    }

    /**
     * Stops, deallocates and closes the player in that order, then drops the reference so the next
     * play starts fresh; errors are ignored, and with no player it does nothing.
     */
    public void stopPlayer() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                player.close();
                player = null;
            }
        } catch (Exception ex) {
        }
    }

    public void play(int id, int loop) {
        if (!muted) {
            try {
                // The earlier track is released first, so only one Player is held at a time.
                stopPlayer();
                InputStream is = this.getClass().getResourceAsStream("/" + id + ".mid");
                player = Manager.createPlayer(is, MIME_TYPES[id]);
                if (player.getState() == Player.UNREALIZED) {
                    player.realize();
                }
                if (player.getState() == Player.REALIZED) {
                    player.prefetch();
                }
                player.addPlayerListener(this);
                player.setLoopCount(loop);
                VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
                volCtrl.setLevel(100);
                player.start();

                volCtrl = null;
                is = null;
            } catch (Exception ex) {
                System.out.println("sound:" + ex.toString());
            }
        }
    }
}
