/*
 * Declares one capability, exposing a javax.sound.sampled AudioFormat, which the other audio
 * interfaces extend.
 */
package audio;

public interface AudioFormatProvider
{
	javax.sound.sampled.AudioFormat getFormat();
}
