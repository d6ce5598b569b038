package tc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the annotation types in app/annotation3.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface CallTagMarker {
}
