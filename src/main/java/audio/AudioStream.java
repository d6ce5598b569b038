package audio;

import ddf.minim.r_2;

/**
 * Reads sample buffers and accepts effects that process them.
 */
public interface AudioStream extends AudioFormatProvider
{
	float[] read();

	void addEffect(r_2 effect);
}
