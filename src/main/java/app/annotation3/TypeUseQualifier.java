/*
 * Declares an element-less, runtime-retained annotation targeted at TYPE_USE alone, meta-annotated
 * with TypeUseOnlyMarker and TypeUseMarker.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tc.TypeUseMarker;
import tc.TypeUseOnlyMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
@TypeUseOnlyMarker
@TypeUseMarker
public @interface TypeUseQualifier {
}
