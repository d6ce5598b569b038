/*
 * Holds one nested annotation, SourceRetention, kept only in source code.
 */
package retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RetentionMarkers {

    @Retention(RetentionPolicy.SOURCE)
    public static @interface SourceRetention {}
}
