/*
 * Qualifier with no elements for type uses and type parameters, meta-annotated with
 * QualifierMarker and retained at runtime so reflection can read it.
 */
package annotation.nullness;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import typequalifier.QualifierMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@QualifierMarker
public @interface NullableType {
}
