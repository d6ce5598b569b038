/*
 * Sine oscillator that maps phase in [0, 1) onto one full cycle by scaling it with a float 2π.
 */
package synth;

public class SineWave extends ModulatedWave
{

	@Override
	public float waveform(float phase)
	{
		return (float)Math.sin(phase * 6.2831855F);
	}
	
	

}
