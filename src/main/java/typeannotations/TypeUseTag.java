/*
 * Type-use and type-parameter annotation carrying TypeQualifier, retained at runtime so
 * AnnotatedType reflection can read it.
 */
package typeannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.annotation3.TypeQualifier;

@Retention(RetentionPolicy.RUNTIME)

@Target({ElementType.TYPE_USE,ElementType.TYPE_PARAMETER})

@TypeQualifier
public @interface TypeUseTag {}
