package tv.athena.http.api.annotations

/**
 * Fureka注解：Http Header
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Header(val key: String)
