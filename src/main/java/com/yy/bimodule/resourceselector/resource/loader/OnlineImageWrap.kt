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
) : Serializable {
    /** Slot position of the download. */
    var index: Int = 0

    /** Where the image is (or will be) downloaded. */
    val localPath: String?
        get() = path
}
