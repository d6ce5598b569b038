package tv.athena.http.api.annotations

/**
 * Fureka注解：Http Body类型数据放在方法的参数内部
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Body
