/*
 * Marker with source retention only, so compilation discards it entirely.
 */
package app.meta

@Target
@Retention(AnnotationRetention.SOURCE)
annotation class SourceOnlyMarker
