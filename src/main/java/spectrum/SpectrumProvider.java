package spectrum;

import com.badlogic.audio.io.WaveDecoder;

import java.io.IOException;

/**
 * Gives the spectrum of each window of sampleWindowSize samples of a decoder, the window moving
 * on by hopSize samples (a whole window when hopSize is 0 or less); optionally Hamming-windowed.
 */
public class SpectrumProvider {
    private final WaveDecoder decoder;
    private final float[] samples;
    private final float[] nextSamples;
    private final int hopSize;
    private final FFT fft;
    private boolean started;

    public SpectrumProvider(WaveDecoder decoder, int sampleWindowSize, int hopSize, boolean useHamming) {
        this.decoder = decoder;
        this.samples = new float[sampleWindowSize];
        this.nextSamples = new float[sampleWindowSize];
        this.hopSize = hopSize > 0 && hopSize < sampleWindowSize ? hopSize : sampleWindowSize;
        this.fft = new FFT(sampleWindowSize, decoder.getSampleRate());
        if (useHamming) {
            fft.window(FFT.HAMMING);
        }
    }

    /** The next window's spectrum, or null when the samples run out. */
    public float[] nextSpectrum() throws IOException {
        if (!started) {
            started = true;
            if (decoder.readSamples(nextSamples) < nextSamples.length) {
                return null;
            }
        } else {
            System.arraycopy(nextSamples, hopSize, nextSamples, 0, nextSamples.length - hopSize);
            float[] hop = new float[hopSize];
            if (decoder.readSamples(hop) < hopSize) {
                return null;
            }
            System.arraycopy(hop, 0, nextSamples, nextSamples.length - hopSize, hopSize);
        }
        System.arraycopy(nextSamples, 0, samples, 0, samples.length);
        fft.forward(samples);
        float[] spectrum = new float[fft.specSize()];
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = fft.getBand(i);
        }
        return spectrum;
    }

    public FFT fft() {
        return fft;
    }
}
