/*
 * Declares a repeatable runtime tag for methods and constructors with the same meta-annotations as
 * RepeatableMethodTag; getAnnotation returns null for an element that carries it twice, since the
 * repeats sit in the container.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tc.MethodTagMarker;
import tc.RepeatableTagMarker;

@Documented
@Repeatable(RepeatableStampTag.RepeatableStampTagContainer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@RepeatableTagMarker
@MethodTagMarker
public @interface RepeatableStampTag {

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @RepeatableTagMarker
    @MethodTagMarker
    @interface RepeatableStampTagContainer {
        // Holds the repeated tags in source order.
        RepeatableStampTag[] value();
    }
}
