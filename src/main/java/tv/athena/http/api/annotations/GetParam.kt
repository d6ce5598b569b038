package tv.athena.http.api.annotations

/**
 * Fureka注解：Http GET URL后的键值对
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class GetParam(val key: String)
