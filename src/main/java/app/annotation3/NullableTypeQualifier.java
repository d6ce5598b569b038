/*
 * Declares an element-less, runtime-retained annotation for type uses and type parameters,
 * meta-annotated with a_2, g_2, h_2, ProcessMarker and TypeUseMarker; of the annotations here it
 * alone carries h_2.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.a_2;
import org.checkerframework.framework.qual.g_2;
import org.checkerframework.framework.qual.h_2;

import tc.ProcessMarker;
import tc.TypeUseMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@a_2
@g_2
@h_2
@ProcessMarker
@TypeUseMarker
public @interface NullableTypeQualifier {
}
