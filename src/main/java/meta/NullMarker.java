package meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the annotation types in annotation.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface NullMarker {
}
