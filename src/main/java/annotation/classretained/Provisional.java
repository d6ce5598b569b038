/*
 * Type-use marker with no elements: it can annotate any use of a type and is kept in bytecode but
 * not at runtime.
 */
package annotation.classretained;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE_USE})
@Documented
public @interface Provisional {
}
