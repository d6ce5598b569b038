/*
 * Declares an element-less annotation for type uses and type parameters, kept at runtime and
 * meta-annotated with e_2, declared the same way as CheckedTypeMarker.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.e_2;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@e_2
public @interface CheckedTypeQualifier {
}
