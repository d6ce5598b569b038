/*
 * Qualifier with no elements for type uses and type parameters, retained at runtime and carrying
 * QualifierMarker, DefaultMarker and one further checker-framework meta-annotation, so its
 * presence alone is what tools see.
 */
package annotation.nullness;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import typequalifier.DefaultMarker;
import typequalifier.QualifierMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@org.checkerframework.framework.qual.a_2
@QualifierMarker
@DefaultMarker
public @interface NonNullType {
}
