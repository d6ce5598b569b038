/*
 * Audio stream that also reports, through isPlaying, whether it is currently playing.
 */
package audio;

public interface PlayableAudio extends AudioStream
{
	boolean isPlaying();
}
