/*
 * Uniform white noise: each sample is its own Math.random() draw mapped from [0, 1) to [-1, 1) and
 * scaled by amplitude, and in stereo each channel gets a separate draw scaled by its gain.
 */
package synth;

import ddf.minim.AudioSignal;

public class WhiteNoise implements AudioSignal
{

	public float amplitude = 1;
	public float rightGain = 1;
	public float leftGain = 1;

	@Override
	public void generate(float[] left, float[] right)
	{
		for (int i = 0; i < left.length; i++)
		{
			left[i] = leftGain * amplitude * ((float) Math.random() * 2 - 1);
			right[i] = rightGain * amplitude * ((float) Math.random() * 2 - 1);
		}
	}

	/**
	 * Mono output applies amplitude only; the channel gains are not used here.
	 */
	@Override
	public void generate(float[] sig)
	{
		for (int i = 0; i < sig.length; i++)
		{
			sig[i] = amplitude * ((float) Math.random() * 2 - 1);
		}
	}
}
