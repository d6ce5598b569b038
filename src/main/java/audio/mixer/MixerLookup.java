package audio.mixer;

import ddf.minim.javax.sound.sampled.b_2;
import ddf.minim.javax.sound.sampled.d_2;

public abstract class MixerLookup
{
	/**
	 * True only if lineInfo equals one of the infos reported for target; an empty list gives
	 * false.
	 */
	public boolean containsMixer(b_2.a_2 lineInfo, b_2 target)
	{
		b_2.a_2[] lineInfos = getLineInfos(target);
		for (int i = 0; i < lineInfos.length; i++)
		{
			if (lineInfo.equals(lineInfos[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean hasLines(b_2 target, b_2 mixer) 
	{		
		return getMixers(target.b(), mixer).length > 0;
	}

	public abstract d_2 getLine(b_2 mixer, d_2 line);
	public abstract b_2.a_2[] getLineInfos(b_2 src);

	public abstract b_2[] getMixers(b_2.a_2 lineInfo, b_2 src);
}
