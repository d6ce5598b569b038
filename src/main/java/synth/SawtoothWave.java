/*
 * Sawtooth oscillator: it rises from 0 to just under 1 as phase nears 0.5, jumps to -1 at 0.5, and
 * climbs back toward 0.
 */
package synth;

public class SawtoothWave extends ModulatedWave
{

	@Override
	public float waveform(float phase)
	{
		return 2 * (phase - Math.round(phase));
	}
}
