package tv.athena.annotation

/**
 * <p> ProguardKeepMethod is a annotation use in method/constructor. By Using this flag,
 * those elements will be kept in proguard rules.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
annotation class ProguardKeepMethod
