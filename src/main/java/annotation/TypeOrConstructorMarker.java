/*
 * Declares an empty marker annotation usable on types and constructors, retained at run time and
 * listed in generated Javadoc through @Documented.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({ ElementType.TYPE,ElementType.CONSTRUCTOR} )
public @interface TypeOrConstructorMarker {}
