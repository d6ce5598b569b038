/*
 * Repeatable, runtime-retained annotation for methods and constructors. Using it more than once on
 * one element makes the compiler wrap the copies in RepeatableContainer. The container mirrors the
 * tag's meta-annotations, and Java requires the container's retention, targets and Documented
 * marking to be compatible with the tag's.
 */
package typeannotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiermeta.ConditionQualifier;
import qualifiermeta.InheritedQualifier;

@Documented
@Repeatable(RepeatableMethodTag.RepeatableContainer.class)

@Retention(RetentionPolicy.RUNTIME)

@Target({ElementType.METHOD,ElementType.CONSTRUCTOR})

@InheritedQualifier

@ConditionQualifier
public @interface RepeatableMethodTag {

    @Documented
    @Retention(RetentionPolicy.RUNTIME)

    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})

    @InheritedQualifier

    @ConditionQualifier
    @interface RepeatableContainer {
        // Holds the repeated tags; getAnnotationsByType reads through this array to return each
        // tag individually.
        RepeatableMethodTag[] value();
    }
}
