/*
 * Declares an element-less, runtime-retained annotation allowed on both methods and constructors
 * and meta-annotated with MethodQualifierMarker.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tc.MethodQualifierMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@MethodQualifierMarker
public @interface MethodQualifier {
}
