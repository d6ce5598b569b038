/*
 * Abstract conversion provider that adds no members to its superclass.
 */
package app.audio;

public abstract class SimpleConverter extends org.tritonus.share.sampled.convert.TFormatConversionProvider {
}
