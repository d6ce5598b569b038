package tv.athena.http.api.annotations

/**
 * Fureka注解：Http Query,GET URL后的键值对
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Query(val key: String)
