/*
 * Runtime-visible type-use and type-parameter annotation with no elements, carrying both the
 * TypeQualifier and QualifierGroup meta-annotations.
 */
package typeannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiermeta.QualifierGroup;
import app.annotation3.TypeQualifier;

@Retention(RetentionPolicy.RUNTIME)

@Target({ElementType.TYPE_USE,ElementType.TYPE_PARAMETER})

@TypeQualifier
@QualifierGroup
public @interface TypeUseTarget {}
