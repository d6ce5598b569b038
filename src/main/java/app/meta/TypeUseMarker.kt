/*
 * Marker for type usages, kept in compiled output but not reflectively visible.
 */
package app.meta

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.BINARY)
annotation class TypeUseMarker
