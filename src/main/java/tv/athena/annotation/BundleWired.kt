package tv.athena.annotation

/**
 * Marks a field whose value is taken from a Bundle.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class BundleWired(
    /**
     * Name of the value in the Bundle.
     */
    val name: String,
    /**
     * True, if the value is required, otherwise false.
     */
    val required: Boolean = false
)
