/*
 * Declares an element-less, runtime-retained annotation for type uses and type parameters,
 * meta-annotated with NullMarker, TypeUseMarker and ThreadMarker, but unlike NonNullTypeMarker not
 * with a_2, g_2 or ProcessMarker.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tc.NullMarker;
import tc.ThreadMarker;
import tc.TypeUseMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@NullMarker
@TypeUseMarker
@ThreadMarker
public @interface NonNullTypeQualifier {
}
