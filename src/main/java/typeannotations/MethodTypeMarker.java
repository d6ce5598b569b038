/*
 * Method and constructor marker carrying MethodQualifier; with no Retention it keeps the default
 * class retention, so runtime reflection cannot see it.
 */
package typeannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import qualifiermeta.MethodQualifier;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@MethodQualifier
public @interface MethodTypeMarker {
}
