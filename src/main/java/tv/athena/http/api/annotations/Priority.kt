package tv.athena.http.api.annotations

/**
 * Fureka注解：Http请求优先级，level越高，优先级越高。
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Priority(val level: Int = PriorityLevel.NORMAL)
