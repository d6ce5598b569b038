package qualifiermeta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Meta-annotation on the annotation types in typeannotations.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface MethodQualifier {
}
