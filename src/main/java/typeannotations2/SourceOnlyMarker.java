/*
 * Annotation whose empty target list keeps it off every declaration; it is source-only and
 * documented.
 */
package typeannotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import markers.NullMarker;
import markers.QualifierMarker;

@NullMarker
@QualifierMarker
@Target({})
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface SourceOnlyMarker {}
