package app.typemeta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the annotation types in app/marker/typeuse.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface NullMarker {
}
