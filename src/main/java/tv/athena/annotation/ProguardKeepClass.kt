/*
 * Binary-retained marker for classes and annotation classes, carrying no parameters.
 */
package tv.athena.annotation

@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ProguardKeepClass
