/*
 * Opt-in marker annotation: callers must opt in, and it is kept in compiled binaries.
 */
package app.annotation

@meta.ApiMarker
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class PushExperimentalApi
