/*
 * Stand-in for an audio output device: a mixer with no hardware behind it, whose source data
 * lines drop what is written to them (see SilentLine).
 */
package silentaudio;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

class SilentMixer extends LineWithoutControls implements Mixer {

    private static final Line.Info SOURCE_INFO = new Line.Info(SourceDataLine.class);
    private final Mixer.Info info = new Mixer.Info("Silent output", "fishing", "Drops all audio", "1.0") {
    };
    private boolean open;

    public Mixer.Info getMixerInfo() {
        return info;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[]{SOURCE_INFO};
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info lineInfo) {
        return isLineSupported(lineInfo) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info lineInfo) {
        return new Line.Info[0];
    }

    /** Any source data line, whatever its format: the audio is dropped. */
    public boolean isLineSupported(Line.Info lineInfo) {
        return lineInfo.getLineClass() == SourceDataLine.class;
    }

    public Line getLine(Line.Info lineInfo) throws LineUnavailableException {
        if (!isLineSupported(lineInfo)) {
            throw new IllegalArgumentException("not supported: " + lineInfo);
        }
        return new SilentLine(lineInfo);
    }

    /** Lines mix without limit. */
    public int getMaxLines(Line.Info lineInfo) {
        return isLineSupported(lineInfo) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    /**
     * Lines handed out are not tracked, so this stays empty, unlike a real mixer, which lists its
     * open source lines.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("no synchronization");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("no synchronization");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
