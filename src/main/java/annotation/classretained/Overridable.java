/*
 * Marker with no elements, allowed only on methods, recorded in class files yet not visible
 * through runtime reflection.
 */
package annotation.classretained;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
@Documented
public @interface Overridable {
}
