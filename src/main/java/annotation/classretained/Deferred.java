/*
 * Marker annotation with no elements, applicable to methods, constructors and types; CLASS
 * retention keeps it in class files but hides it from runtime reflection.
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
public @interface Deferred {
}
