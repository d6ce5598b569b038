package tv.athena.http.api.annotations

/**
 * Fureka注解：Http POST URL内的参数
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PostParam(val key: String)
