/*
 * Declares a repeatable runtime tag for methods and constructors, marked with RepeatableTagMarker
 * and MethodTagMarker instead of CallTagMarker; repeats are collected into the nested container.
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
@Repeatable(RepeatableMethodTag.RepeatableMethodTagContainer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@RepeatableTagMarker
@MethodTagMarker
public @interface RepeatableMethodTag {

    // The container needs runtime retention and no targets beyond the tag's, or the compiler
    // rejects @Repeatable.
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @RepeatableTagMarker
    @MethodTagMarker
    @interface RepeatableMethodTagContainer {
        RepeatableMethodTag[] value();
    }
}
