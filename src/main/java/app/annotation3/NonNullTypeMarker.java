/*
 * Declares an element-less annotation for type uses and type parameters, retained at runtime and
 * meta-annotated with a_2, g_2, ProcessMarker, NullMarker and TypeUseMarker, so a lookup for any
 * of those five finds it.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.a_2;
import org.checkerframework.framework.qual.g_2;

import tc.NullMarker;
import tc.ProcessMarker;
import tc.TypeUseMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@a_2
@g_2
@ProcessMarker
@NullMarker
@TypeUseMarker
public @interface NonNullTypeMarker {
}
