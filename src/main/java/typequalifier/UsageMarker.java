package typequalifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the annotation types in annotation/nullness.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface UsageMarker {
}
