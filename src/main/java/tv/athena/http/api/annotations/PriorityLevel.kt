/*
 * Integer constants for request priority; NORMAL is the Priority annotation's default.
 */
package tv.athena.http.api.annotations

/**
 * Fureka注解：Http请求优先级，level越高，优先级越高。
 */
object PriorityLevel {
    const val NORMAL = 1
    const val HIGH = 2
}
