package tv.athena.http.api.annotations

/**
 * Fureka注解：Http GET请求
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Get(val baseUrlMapping: String = "", val url: String = "")
