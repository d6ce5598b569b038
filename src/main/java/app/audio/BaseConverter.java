/*
 * Abstract conversion provider exposing a Converter through a public field, which getConverter
 * returns as is.
 */
package app.audio;

import conversion.Converter;

public abstract class BaseConverter extends org.tritonus.share.sampled.convert.TFormatConversionProvider implements Converter.Provider {
    public Converter converter;

    public Converter getConverter() {
        return converter;
    }
}
