/*
 * Random-walk noise source: six random values are summed for each sample, and a counter decides
 * which of them are redrawn, so low-indexed values change often and higher ones rarely. The sum is
 * scaled into [-1, 1] by the largest sum seen so far.
 */
package synth;

import ddf.minim.AudioSignal;

public class RandomWalkNoise implements AudioSignal
{
	public float[] values;
	public float peak;
	public int period;
	public int range;
	public float amplitude = 1;
	public float rightGain = 1;
	public float leftGain = 1;
	public int index;

	public RandomWalkNoise()
	{
		reset();
	}

	public final void reset()
	{
		this.period = 31;
		this.range = 128;
		this.peak = 90;
		this.index = 0;

		values = new float[6];
		for (int i = 0; i < 6; i++)
		{
			// range / 6 is integer division, 21 when range is 128, so each value lies in [0, 21)
			// and the six sum to under 126.
			values[i] = (float) Math.random() * Long.MAX_VALUE % (range / 6);
		}
	}

	public final float nextValue()
	{
		int prevIndex = index;
		index++;
		// index runs from 0 to period and then wraps: going from 3 to 4 gives diff 7, which
		// redraws values 0, 1 and 2, and the wrap from 31 to 0 gives diff 31.
		if (index > period)
		{
			index = 0;
		}
		// every bit that flipped in the counter re-randomizes its value
		int diff = prevIndex ^ index;

		float sum = 0;
		for (int i = 0; i < 6; i++)
		{
			if ((diff & (1 << i)) != 0)
			{
				values[i] = (float) Math.random() * Long.MAX_VALUE % (range / 6);
			}
			sum += values[i];
		}

		// peak starts at 90 and only rises, so sum / peak stays within [0, 1] and the result
		// within [-1, 1].
		if (sum > peak)
		{
			peak = sum;
		}
		float normalized = sum / peak;
		normalized = normalized * 2 - 1;

		return normalized;
	}

	@Override
	public void generate(float[] left, float[] right)
	{
		// Each channel makes its own nextValue call, so one stereo frame advances the counter
		// twice.
		for (int i = 0; i < left.length; i++)
		{
			left[i] = leftGain * amplitude * nextValue();
			right[i] = rightGain * amplitude * nextValue();
		}
	}

	@Override
	public void generate(float[] sig)
	{
		for (int i = 0; i < sig.length; i++)
		{
			sig[i] = amplitude * nextValue();
		}
	}
}
