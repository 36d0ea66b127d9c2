/*
 * Stand-in for an audio output device's line: it takes the audio written to it and drops it, each
 * write taking as long as that audio would play, so whoever feeds it keeps real time.
 */
package silentaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

class SilentLine extends LineWithoutControls implements SourceDataLine {

    private final Line.Info info;
    private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
    private int bufferSize;
    private boolean open;
    private boolean running;
    private long frames;
    /** When the audio written so far has finished playing, in System.nanoTime. */
    private long playedAt;

    SilentLine(Line.Info info) {
        this.info = info;
    }

    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        // half a second when the caller leaves it open
        this.bufferSize = bufferSize > 0 ? bufferSize : format.getFrameSize() * (int) (format.getFrameRate() / 2);
        open = true;
    }

    public void open(AudioFormat format) {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public void open() {
        open(format);
    }

    public void close() {
        open = false;
        running = false;
    }

    public boolean isOpen() {
        return open;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    /** Drops the audio after as long as it would play. */
    public int write(byte[] b, int off, int len) {
        if (len % format.getFrameSize() != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        long count = len / format.getFrameSize();
        long now = System.nanoTime();
        playedAt = Math.max(playedAt, now) + (long) (count * 1e9 / format.getFrameRate());
        try {
            Thread.sleep((playedAt - now) / 1000000L, (int) ((playedAt - now) % 1000000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        frames += count;
        return len;
    }

    /**
     * Returns at once, which matches a real drain here only because each write has already waited
     * out its own audio.
     */
    public void drain() {
    }

    public void flush() {
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /** The audio is dropped as it comes, so the whole buffer is always free. */
    public int available() {
        return bufferSize;
    }

    public int getFramePosition() {
        return (int) frames;
    }

    public long getLongFramePosition() {
        return frames;
    }

    public long getMicrosecondPosition() {
        return (long) (frames * 1e6 / format.getFrameRate());
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }
}
