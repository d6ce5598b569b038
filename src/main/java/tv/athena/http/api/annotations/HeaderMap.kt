package tv.athena.http.api.annotations

/**
 * Fureka注解：Http HeaderMap
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class HeaderMap
