/*
 * Subtype of AudioFormatProvider that adds no methods of its own.
 */
package audio;

public interface AudioFormatSource extends AudioFormatProvider { }
