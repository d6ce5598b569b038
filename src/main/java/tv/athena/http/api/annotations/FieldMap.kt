package tv.athena.http.api.annotations

/**
 * Fureka注解：Http FieldMap,键值对的Map,即application/x-www-form-urlencoded类型
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class FieldMap
