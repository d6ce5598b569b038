package markers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the annotation types in typeannotations2.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface QualifierMarker {
}
