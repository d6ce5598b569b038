/*
 * Declares an empty marker annotation for classes, interfaces, enums and annotation types,
 * readable through reflection at run time.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ ElementType.TYPE} )
public @interface TypeMarker {}
