package com.yy.bimodule.resourceselector.resource.loader

import java.io.Serializable

/**
 * Serializable so a wrap can be put in an Intent or Bundle; status and path are the only fields
 * changed after creation.
 */
data class OnlineImageWrap(
    val id: Long = 0,
    val thumb: String? = null,
    val url: String? = null,
    var status: Int = 0,
    var path: String? = null
) : Serializable
