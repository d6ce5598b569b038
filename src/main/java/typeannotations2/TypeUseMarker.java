/*
 * Annotation for type uses and type parameters; it has no @Retention, so it defaults to CLASS
 * retention.
 */
package typeannotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import markers.QualifierMarker;
import markers.ThreadMarker;

@QualifierMarker
@ThreadMarker
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Documented
public @interface TypeUseMarker {}
