/*
 * A set of AudioFormat values built on ArraySet. add rejects anything that is not an AudioFormat.
 * contains matches by format fields rather than by equals. The index-based set and add always
 * throw.
 */
package org.tritonus.share.sampled;

import java.util.Iterator;

import javax.sound.sampled.AudioFormat;

import org.tritonus.share.ArraySet;

public class AudioFormatSet
	extends ArraySet
{
	public boolean add(Object o2)
	{
		if (o2 == null || !(o2 instanceof AudioFormat))
			return false;
		return super.add(o2);
	}


	/** @param o2 must be of Type AudioFormat.
	*/
	public boolean contains(Object o2)
	{
		if (o2 == null || !(o2 instanceof AudioFormat))
			return false;
		AudioFormat f2 = (AudioFormat) o2;
		// Linear scan, e.g. two 44100 Hz, 16-bit stereo PCM_SIGNED formats that differ only in
		// endianness count as the same, so contains is true.
		for (Iterator it = iterator(); it.hasNext();)
		{
			AudioFormat f = (AudioFormat) it.next();
			if (AudioFormatUtils.isSameFormat(f2, f))
			{
				return true;
			}
		}
		return false;
	}


	public Object set(int i, Object o)
	{
		throw new UnsupportedOperationException("unsupported");
	}


	public void add(int i, Object o)
	{
		throw new UnsupportedOperationException("unsupported");
	}
}



/*** AudioFormatSet.java ***/
