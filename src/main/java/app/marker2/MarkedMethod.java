/*
 * Declares an elementless method annotation that is documented, retained at runtime and itself
 * annotated with MethodMarker.
 */
package app.marker2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.methodmeta.MethodMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@MethodMarker
public @interface MarkedMethod {

}
