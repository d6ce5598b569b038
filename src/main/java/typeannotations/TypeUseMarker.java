/*
 * Runtime-retained annotation for any type use or type parameter, carrying both QualifierDefaults
 * and TypeQualifier, and readable through AnnotatedType reflection.
 */
package typeannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiermeta.QualifierDefaults;
import app.annotation3.TypeQualifier;

@Retention(RetentionPolicy.RUNTIME)

@Target({ElementType.TYPE_USE,ElementType.TYPE_PARAMETER})

@QualifierDefaults
@TypeQualifier

public @interface TypeUseMarker {
}
