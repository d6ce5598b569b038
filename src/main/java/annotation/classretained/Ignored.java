/*
 * Marker with no elements for methods, constructors and types, recorded in bytecode but not
 * returned by reflection at runtime.
 */
package annotation.classretained;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
@Documented
public @interface Ignored {
}
