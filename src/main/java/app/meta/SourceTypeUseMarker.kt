/*
 * Marker for type usages, such as parameter types, discarded after compilation.
 */
package app.meta

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class SourceTypeUseMarker
