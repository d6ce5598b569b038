/*
 * A readable audio stream: each read() yields a float array, and effects are attached through
 * addEffect.
 */
package audio;

import ddf.minim.AudioEffect;

public interface AudioStream extends AudioFormatProvider
{
	float[] read();

	void addEffect(AudioEffect effect);
}
