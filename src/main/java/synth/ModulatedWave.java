/*
 * Abstract oscillator for Minim: subclasses supply waveform(phase) for phase in [0, 1), and
 * generate fills buffers one sample at a time from the public fields, changing them as it goes.
 * Each sample runs stepGlide to set phaseIncrement, then computeSample adds the
 * frequency-modulator value to phase and scales the waveform. Stereo output then applies the pan
 * gains and calls tick, while mono output calls advance. The listener, when set, receives each
 * finished buffer.
 */
package synth;

import ddf.minim.AudioListener;
import ddf.minim.AudioSignal;

public abstract class ModulatedWave implements AudioSignal
{

	/**
	 * Step per sample for the amplitude and offset ramps; it is static, so every instance shares
	 * it, and a ramp from 0 to 1 takes 10000 samples.
	 */
	public static float epsilon = 0.0001f;
	public float amplitude;
	public float targetAmplitude;
	public float offset;
	public float targetOffset;
	public float currentAmp;
	public float targetAmp;
	public float period;
	public float phase;
	public float phaseIncrement;
	public float leftGain;
	public float rightGain;
	public AudioListener listener;
	public AudioSignal freqModulator;
	public AudioSignal ampModulator;
	public boolean glideEnabled;
	public float glideStep;

	@Override
	public final void generate(float[] sig1, float[] sig2)
	{
		// The modulator buffers stay zero when no modulator is set, so phase then moves only by
		// phaseIncrement; ampMod1 is sized from sig2, so sig2 must be at least as long as sig1.
		float[] freqMod1 = new float[sig1.length];
		float[] ampMod1 = new float[sig2.length];

		if (freqModulator != null)
		{
			freqModulator.generate(freqMod1);
		}

		if (ampModulator != null)
		{
			ampModulator.generate(ampMod1);
		}

		for (int i = 0; i < sig1.length; i++)
		{
			stepGlide(); 
			// Without an amplitude modulator the factor is 1, so the sample is just amplitude
			// times the waveform.
			if (ampModulator != null)
			{
				sig1[i] = computeSample(freqMod1[i], ampMod1[i]);
			}
			else
			{
				sig1[i] = computeSample(freqMod1[i],1);
			}
			// same sample on both channels, then apply the pan gains
			sig2[i] = sig1[i];
			sig1[i] *= leftGain;
			sig2[i] *= rightGain;
			tick();
		}
		if (listener != null)
		{
			listener.samples(sig1, sig2);
		}
	}

	@Override
	public final void generate(float[] samp)
	{
		float[] freqMod = new float[samp.length];
		float[] ampMod = new float[samp.length];

		if (freqModulator != null)
		{
			freqModulator.generate(freqMod);
		}

		if (ampModulator != null)
		{
			ampModulator.generate(ampMod);
		}

		for (int i = 0; i < samp.length; i++)
		{
			stepGlide();
			if (ampModulator != null)
			{
				samp[i] = computeSample(freqMod[i], ampMod[i]);
			}
			else
			{
				samp[i] = computeSample(freqMod[i], 1);
			}
			// Mono output advances only phase and amplitude; pan gains and offset stay unchanged.
			advance();
		}
		if (listener != null)
		{
			listener.samples(samp);
		}
	}

	public final void advance()
	{
		stepPhase();
		stepAmplitude();
	}

	/**
	 * Subtracting the floor wraps phase into [0, 1) even when it is negative: -0.25 becomes 0.75.
	 */
	public final float computeSample(float freq, float amp)
	{
		phase += freq;
		phase = phase - (float) Math.floor(phase);

		return amplitude * amp * waveform(phase);
	}

	/**
	 * Moves amplitude one epsilon toward targetAmplitude and snaps to the target once within
	 * epsilon, so the ramp ends exactly on it.
	 */
	public final void stepAmplitude()
	{
		if (amplitude != targetAmplitude)
		{
			if (amplitude < targetAmplitude)
			{
				amplitude = amplitude + epsilon;
			}
			else
			{
				amplitude = amplitude - epsilon;
			}

			if (Math.abs(amplitude - targetAmplitude) < epsilon)
			{
				amplitude = targetAmplitude;
			}
		}
	}

	/**
	 * Same epsilon ramp as stepAmplitude, applied to the pan offset.
	 */
	public final void stepOffset()
	{
		if (offset != targetOffset)
		{
			if (offset < targetOffset)
			{
				offset = offset + epsilon;
			}
			else
			{
				offset = offset - epsilon;
			}

			if (Math.abs(offset - targetOffset) < epsilon)
			{
				offset = targetOffset;
			}
		}
	}

	/**
	 * Adds phaseIncrement and wraps; together with computeSample, phase advances by the
	 * frequency-modulator value plus phaseIncrement for each stereo or mono sample.
	 */
	public final void stepPhase()
	{
		phase += phaseIncrement;
		phase = phase - (float) Math.floor(phase);
	}

	/**
	 * updatePan runs before stepOffset, so the gains come from the offset as it was before this
	 * step.
	 */
	public final void tick()
	{
		stepPhase();
		stepAmplitude();
		updatePan();
		stepOffset();
	}
	
	// move currentAmp toward targetAmp, then derive the per-sample phase step
	public final void stepGlide()
	{
		if (currentAmp != targetAmp)
		{
			if(glideEnabled)
			{
				if(Math.abs(currentAmp - targetAmp) < .1f)
				{
					currentAmp = targetAmp;
				}
				else
				{
					// glideStep is added whatever the direction, so its sign must point toward
					// targetAmp; the jump to the target happens once the gap is under 0.1.
					currentAmp = currentAmp + glideStep;
				}
			}
			else
			{
				currentAmp = targetAmp;
			}
		}
		// period must be nonzero: currentAmp 441 with period 44100 gives 0.01, so phase wraps
		// every 100 samples.
		phaseIncrement = currentAmp / period;
	}

	public abstract float waveform(float phase);

	/**
	 * Offset -0.25 gives rightGain 0.75 and leftGain 1; offset 0.5 gives leftGain 0.5 and
	 * rightGain 1; offset 0 leaves both at 1.
	 */
	public final void updatePan()
	{
		if (offset <= 0)
		{
			// turn the right side down
			rightGain = offset + 1;
			leftGain = 1;
		}

		if (offset >= 0)
		{
			// turn the left side down
			leftGain = 1 - offset;
			rightGain = 1;
		}

		if (offset == 0)
		{
			rightGain = 1;
			leftGain = 1;
		}
	}

}
