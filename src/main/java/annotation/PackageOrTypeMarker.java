/*
 * Declares an empty marker annotation that may sit on packages or types and stays visible to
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
@Target ({ ElementType.PACKAGE,ElementType.TYPE} )
public @interface PackageOrTypeMarker {}
