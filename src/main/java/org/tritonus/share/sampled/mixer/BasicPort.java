package org.tritonus.share.sampled.mixer;

import javax.sound.sampled.Line;
import javax.sound.sampled.Port;



/**
 * A Port line whose behaviour comes entirely from TLine; nothing is added here.
 */
public class BasicPort
	extends TLine implements Port
{
	public BasicPort(TMixer mixer, Line.Info info)
	{
		super(mixer, info);
	}
}



/*** BasicPort.java ***/
