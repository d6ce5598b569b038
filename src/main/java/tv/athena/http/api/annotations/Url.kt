package tv.athena.http.api.annotations

/**
 * Fureka注解：Http 替换请求的URL
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Url
