package tv.athena.http.api.annotations

/**
 * Fureka注解：Http Field,键值对,即application/x-www-form-urlencoded类型
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Field(val key: String)
