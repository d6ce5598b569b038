/*
 * Qualifier with no elements for type uses and type parameters, retained at runtime and stacked
 * with four meta-annotations: UsageMarker, LiteralMarker, QualifierMarker and DefaultMarker.
 */
package annotation.nullness;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import typequalifier.DefaultMarker;
import typequalifier.LiteralMarker;
import typequalifier.QualifierMarker;
import typequalifier.UsageMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@UsageMarker
@LiteralMarker
@QualifierMarker
@DefaultMarker
public @interface Readonly {
}
