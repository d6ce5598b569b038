package app.marker.typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.typemeta.NullMarker;
import app.typemeta.TypeUseMarker;
import app.typemeta.ThreadMarker;

/**
 * @see app.typemeta.NullMarker
 * @see app.typemeta.TypeUseMarker
 * @see app.typemeta.ThreadMarker
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@NullMarker
@TypeUseMarker
@ThreadMarker
public @interface SerializableType {

}
