package audio;

/**
 * Root interface for anything that can report its audio format.
 */
public interface AudioFormatProvider
{
	ddf.minim.javax.sound.sampled.b_2 getFormat();
}
