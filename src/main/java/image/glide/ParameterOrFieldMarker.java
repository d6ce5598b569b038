/*
 * Member-less marker for parameters and fields, dropped after compilation because retention is
 * SOURCE.
 */
package image.glide;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface ParameterOrFieldMarker {}
