package tv.athena.http.api.annotations

/**
 * Fureka注解：Http QueryMap,GET URL后的键值对Map
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class QueryMap(val key: String)
