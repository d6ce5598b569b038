package spectrum;

/**
 * The spectrum of a window of samples (minim's FFT), with the bin of a frequency.
 */
public class FFT extends ddf.minim.analysis.FFT {
    public FFT(int timeSize, float sampleRate) {
        super(timeSize, sampleRate);
    }

    public int frequencyToBin(float frequency) {
        return freqToIndex(frequency);
    }
}
