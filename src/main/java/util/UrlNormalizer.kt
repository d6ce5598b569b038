package util

object UrlNormalizer {
    /** The URL without surrounding blanks and with its spaces escaped; null when blank. */
    @JvmStatic
    fun normalize(url: String?): String? {
        val trimmed = url?.trim()
        return if (trimmed.isNullOrEmpty()) null else trimmed.replace(" ", "%20")
    }
}
