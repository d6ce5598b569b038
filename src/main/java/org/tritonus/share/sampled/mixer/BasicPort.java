package org.tritonus.share.sampled.mixer;

import javax.sound.sampled.Port;

/**
 * A Port line whose behaviour comes entirely from BasicLine; nothing is added here.
 */
public class BasicPort
	extends BasicLine implements Port
{
}



/*** BasicPort.java ***/
