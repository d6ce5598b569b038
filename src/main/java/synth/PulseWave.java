/*
 * Pulse oscillator that is high while phase < 1 / (dutyCycle + 1), so dutyCycle 1 gives equal
 * halves.
 */
package synth;

public class PulseWave extends ModulatedWave
{

	public float dutyCycle;

	@Override
	public float waveform(float phase)
	{
		boolean b = phase < 1 / (dutyCycle + 1);
		float v = (b ? 1 : -1);
		return v;
	}

}
