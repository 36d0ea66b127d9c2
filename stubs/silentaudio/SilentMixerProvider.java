/*
 * Stand-in for an audio output device, for machines that have none: Java Sound asks this provider
 * only after its own devices, and its one mixer hands out lines that take the audio and drop it.
 */
package silentaudio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{MIXER.getMixerInfo()};
    }

    public Mixer getMixer(Mixer.Info info) {
        // A null info throws here, where Java Sound's MixerProvider contract asks for the
        // provider's default mixer.
        if (info != MIXER.getMixerInfo()) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return MIXER;
    }
}
