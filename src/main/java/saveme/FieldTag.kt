/*
 * A marker annotation for fields, kept at runtime so reflection can see it.
 */
package saveme

@java.lang.annotation.Inherited
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldTag
