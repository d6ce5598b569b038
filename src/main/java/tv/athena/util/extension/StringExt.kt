package tv.athena.util.extension

/**
 * The string formatted with the arguments; the string itself when there are none or they don't
 * fit the format.
 */
fun String.formatCompat(vararg args: Any): String =
    if (args.isEmpty()) this else try {
        String.format(this, *args)
    } catch (e: Exception) {
        this
    }
