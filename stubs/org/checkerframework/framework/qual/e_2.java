// Stand-in for a checker-qual meta-annotation that the first commit names only by its hidden name e_2
// (no served checker-qual has that name): a plain marker on qualifier annotation types.
package org.checkerframework.framework.qual;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface e_2 {
}
