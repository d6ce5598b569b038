/*
 * Class-only marker kept in compiled output but invisible to runtime reflection.
 */
package app.meta

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ClassMarker
