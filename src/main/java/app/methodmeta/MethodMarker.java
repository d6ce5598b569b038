package app.methodmeta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the annotation types in app/marker2.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface MethodMarker {
}
