/*
 * Raw Comparator that orders objects by comparing what a Commons Codec StringEncoder returns for
 * each, treating encoding failures as equal.
 */
package codec;

import java.util.Comparator;

import org.apache.commons.codec.EncoderException;

public class EncoderComparator implements Comparator
{
	       	/**
	       	 * Null when built with the no-argument constructor, and compare then throws
	       	 * NullPointerException.
	       	 */
	       	public final org.apache.commons.codec.StringEncoder encoder;
	
		/** 
		 * Shouldn't be used
		 */
		@Deprecated
		public EncoderComparator() {
		        this.encoder = null;
		}

		/**
		 * Compares the values by their encodings under the given encoder.
		 */
		public EncoderComparator(final org.apache.commons.codec.StringEncoder encoder) {
		        this.encoder = encoder;
		}

        @Override
        public int compare(Object o1, Object o2)
        {
                int compareTo = 0;
                try
                {
                    // Both encodings are cast to Comparable, so a non-Comparable result throws
                    // ClassCastException; an EncoderException from either call leaves compareTo at
                    // 0.
                    compareTo = ((Comparable) this.encoder.encode(o1)).compareTo((Comparable) this.encoder.encode(o2));
                }
                catch (EncoderException ee)
                {
                        // ignored
                }
                return compareTo;
	}
}
