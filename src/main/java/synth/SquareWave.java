/*
 * Square oscillator that gives +1 while phase is below 0.5 and -1 for the rest of the cycle.
 */
package synth;

public class SquareWave extends ModulatedWave
{

	@Override
	public float waveform(float phase)
	{
		boolean b = phase < 0.5;
		float v = b ? 1 : -1;
		return v;
	}
}
