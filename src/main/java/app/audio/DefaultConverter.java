/*
 * Abstract simple conversion provider built with null for both superclass collections.
 */
package app.audio;

public abstract class DefaultConverter extends org.tritonus.share.sampled.convert.TSimpleFormatConversionProvider {
    protected DefaultConverter() {
        super(null, null);
    }
}
