package com.yy.bimodule.resourceselector.resource.service

import java.io.Serializable

/**
 * An image stored on the image servers: its path and the domains that serve it, each with the
 * sizes it can scale to (appended to the URL after `append`).
 */
class ImageResource(val path: String, val domains: List<Domain>?) : Serializable {

    /** The first domain with a host. */
    fun findValidDomain(domains: List<Domain>?): Domain? = domains?.firstOrNull { !it.host.isNullOrEmpty() }

    class Domain(
        val host: String?,
        val append: String?,
        val size: MutableList<Int>?,
        val schemes: List<String>? = null
    ) : Serializable {

        /** https unless the domain names only other schemes. */
        fun findValidScheme(): String = schemes?.firstOrNull { it.isNotEmpty() } ?: "https"

        override fun toString(): String = "Domain(host=$host, append=$append, size=$size)"
    }
}
