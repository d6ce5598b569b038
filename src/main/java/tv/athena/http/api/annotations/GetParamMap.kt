package tv.athena.http.api.annotations

/**
 * Fureka注解：Http GetParamMap,GET URL后的键值对Map
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class GetParamMap
