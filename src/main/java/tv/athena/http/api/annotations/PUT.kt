package tv.athena.http.api.annotations

/**
 * Fureka注解：Http PUT请求
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PUT(val baseUrlMapping: String = "", val url: String = "")
