/*
 * Declares a repeatable runtime tag for methods and constructors, meta-annotated the same way as
 * RepeatableCallTag; two uses on one element are stored inside the nested container, not as
 * separate annotations.
 */
package app.annotation3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tc.CallTagMarker;
import tc.RepeatableTagMarker;

@Documented
@Repeatable(RepeatableFlagTag.RepeatableFlagTagContainer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@CallTagMarker
@RepeatableTagMarker
public @interface RepeatableFlagTag {

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @CallTagMarker
    @RepeatableTagMarker
    @interface RepeatableFlagTagContainer {
        // A value() returning an array of the tag is what @Repeatable requires of a container.
        RepeatableFlagTag[] value();
    }
}
