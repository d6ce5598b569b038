/*
 * Declares two empty source-only annotations, one nested in the other, with no @Target, so default
 * targets apply.
 */
package annotation.source;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention (RetentionPolicy.SOURCE)
public @interface SourceOnlyMarker {

    @Retention (RetentionPolicy.SOURCE)
public @interface NestedMarker {}
}
