package synth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SineWaveTest {
    @Test
    public void sineAt440HzRepeatsEveryHundredSamples() {
        SineWave wave = new SineWave();
        wave.amplitude = wave.targetAmplitude = 1f;
        wave.currentAmp = wave.targetAmp = 440f;
        wave.period = 44100f;
        float[] samples = new float[4410];
        wave.generate(samples);
        int rising = 0;
        for (int i = 1; i < samples.length; i++) {
            if (samples[i - 1] < 0 && samples[i] >= 0) {
                rising++;
            }
        }
        assertEquals(43, rising);
        assertEquals(1f, samples[25], 0.01f);
    }
}
