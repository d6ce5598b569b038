/*
 * Joins format access and stream reading into one type without adding methods.
 */
package audio;

public interface AudioSignal extends AudioFormatProvider, AudioStream { }
