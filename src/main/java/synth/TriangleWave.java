/*
 * Triangle oscillator: +1 at phase 0, 0 at 0.25, -1 at 0.5, and back to 0 at 0.75.
 */
package synth;

public class TriangleWave extends ModulatedWave
{

	@Override
	public float waveform(float phase)
	{
		return 1 - 4 * Math.abs(Math.round(phase) - phase);
	}

}
