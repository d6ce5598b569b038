package com.fenlatra.net

/**
 * Where the app's servers are. When the system property `piccut.server` holds an address (e.g.
 * "http://127.0.0.1:8123", the local server of this machine), it replaces the scheme, host and port
 * of a base URL; otherwise the URL stays as it is.
 */
object ServerHost {
    const val PROPERTY = "piccut.server"

    @JvmStatic
    fun resolve(url: String): String {
        val server = System.getProperty(PROPERTY)?.trimEnd('/') ?: return url
        val origin = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*").find(url) ?: return url
        return server + url.substring(origin.range.last + 1)
    }
}
