/*
 * Decides whether two AudioFormat values describe the same audio layout.
 */
package org.tritonus.share.sampled;

import javax.sound.sampled.AudioFormat;

public class AudioFormatUtils
{
	public static boolean isSameFormat(AudioFormat f1, AudioFormat f2)
	{
		// Encodings match by name, while endianness and properties are ignored. Sample and frame
		// rates may differ by less than 1e-9.
		return
			EncodingRegistry.sameName(f1.getEncoding(), f2.getEncoding())
			&& f1.getChannels() == f2.getChannels()
			&& f1.getSampleSizeInBits() == f2.getSampleSizeInBits()
			&& f1.getFrameSize() == f2.getFrameSize()
			&& Math.abs(f1.getSampleRate() - f2.getSampleRate()) < 1.0E-9
			&& Math.abs(f1.getFrameRate() - f2.getFrameRate()) < 1.0E-9;
	}
}



/*** AudioFormatUtils.java ***/
