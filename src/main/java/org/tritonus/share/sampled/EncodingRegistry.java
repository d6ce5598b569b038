/*
 * Registry of Encoding instances that starts with the four standard encodings. It returns the
 * stored encoding for a known name and otherwise creates and stores a new one. sameName compares
 * encodings by their string form.
 */
package org.tritonus.share.sampled;

import javax.sound.sampled.AudioFormat.Encoding;

import org.tritonus.share.StringHashedSet;

public class EncodingRegistry
	extends Encoding
{
	/*
	 *	All the instances of Encoding that are known.
	 */
	public static StringHashedSet encodings;

	static
	{
		encodings = new StringHashedSet();
		encodings.add(Encoding.PCM_SIGNED);
		encodings.add(Encoding.PCM_UNSIGNED);
		encodings.add(Encoding.ULAW);
		encodings.add(Encoding.ALAW);
	}


	public EncodingRegistry(String name)
	{
		super(name);
	}


	public static boolean sameName(Encoding e1, Encoding e2)
	{
		// Distinct instances with the same string count as equal; a null argument on either side
		// throws NullPointerException.
		return e2.toString().equals(e1.toString());
	}


	public static Encoding getOrCreate(String name)
	{
		Encoding e = (Encoding) encodings.get(name);
		if (e == null)
		{
			e = new EncodingRegistry(name);
			// Storing the new instance lets a later lookup for this name find it instead of
			// creating another.
			encodings.add(e);
		}
		return e;
	}
}



/*** EncodingRegistry.java ***/
