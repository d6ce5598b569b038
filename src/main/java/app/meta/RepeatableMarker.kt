/*
 * Class marker that may appear repeatedly on one class; compilation discards it.
 */
package app.meta

@Repeatable
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class RepeatableMarker
