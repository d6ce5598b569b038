package tv.athena.http.api.annotations

/**
 * Fureka注解：Http DELETE请求
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class DELETE(val baseUrlMapping: String = "", val url: String = "")
