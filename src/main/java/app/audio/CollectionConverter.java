/*
 * Abstract simple conversion provider whose constructor hands both given collections straight to
 * the superclass constructor.
 */
package app.audio;

import java.util.Collection;

public abstract class CollectionConverter extends org.tritonus.share.sampled.convert.TSimpleFormatConversionProvider {
    public CollectionConverter(Collection collection, Collection collection2) {
        super(collection, collection2);
    }
}
