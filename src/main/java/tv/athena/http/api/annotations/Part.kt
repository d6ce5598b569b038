package tv.athena.http.api.annotations

/**
 * Fureka注解：Http Part
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Part(val multipartType: String = "multipart/form-data")
