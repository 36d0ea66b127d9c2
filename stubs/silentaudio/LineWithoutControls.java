/*
 * Part of the stand-in for an audio output device: what its mixer and lines share, no controls
 * and no line events.
 */
package silentaudio;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

abstract class LineWithoutControls implements Line {

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls");
    }

    /**
     * Listeners are kept nowhere, so a caller waiting for a START, STOP or CLOSE event never hears
     * one.
     */
    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
