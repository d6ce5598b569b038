/*
 * Declares an element-less, runtime-retained annotation for type uses and type parameters whose
 * only extra meta-annotation is TypeUseMarker.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tc.TypeUseMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@TypeUseMarker
public @interface TypeQualifier {
}
