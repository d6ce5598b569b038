/*
 * Declares an empty marker annotation for fields, kept in class files and readable through
 * reflection at run time.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ ElementType.FIELD} )
public @interface FieldMarker {}
