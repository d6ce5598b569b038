package tv.athena.util.permissions.helper

/** What a permission request hands its outcome to. */
interface Action<T> {
    fun onAction(data: T)
}
