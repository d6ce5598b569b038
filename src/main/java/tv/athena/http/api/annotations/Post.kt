package tv.athena.http.api.annotations

/**
 * Fureka注解：Http POST请求
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Post(val baseUrlMapping: String = "", val url: String = "")
