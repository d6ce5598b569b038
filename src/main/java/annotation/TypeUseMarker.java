/*
 * Declares an empty annotation for type uses and type parameters with source retention, so the
 * compiler drops it and reflection never sees it; three meta annotations mark it.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.Marker;
import meta.MetaMarker;
import meta.NullMarker;

@Documented
@Retention (RetentionPolicy.SOURCE)
@Target ({ ElementType.TYPE_USE,ElementType.TYPE_PARAMETER} )
@ Marker
@ NullMarker
@ MetaMarker
public @interface TypeUseMarker {}
