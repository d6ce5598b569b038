/*
 * Abstract lookup over audio encodings and formats: subclasses supply the three queries, and two
 * concrete checks reduce the arrays they return to booleans.
 */
package audio.mixer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public abstract class MixerLookup
{
	/**
	 * Scans getLineInfos(target) linearly with equals and returns true on the first match;
	 * lineInfo must be non-null because equals is called on it.
	 */
	public boolean containsMixer(AudioFormat.Encoding lineInfo, AudioFormat target)
	{
		AudioFormat.Encoding[] lineInfos = getLineInfos(target);
		for (int i = 0; i < lineInfos.length; i++)
		{
			if (lineInfo.equals(lineInfos[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when getMixers, queried with target's encoding and mixer, returns at least one format.
	 */
	public boolean hasLines(AudioFormat target, AudioFormat mixer) 
	{		
		return getMixers(target.getEncoding(), mixer).length > 0;
	}

	public abstract AudioInputStream getLine(AudioFormat mixer, AudioInputStream line);
	public abstract AudioFormat.Encoding[] getLineInfos(AudioFormat src);

	public abstract AudioFormat[] getMixers(AudioFormat.Encoding lineInfo, AudioFormat src);
}
