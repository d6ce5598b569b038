package meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the opt-in API markers.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface ApiMarker {
}
