package tv.athena.http.api.annotations

/**
 * Fureka注解：Http PartList
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PartList(val multipartType: String = "multipart/mixed")
