package com.alvivel.push.util

/**
 * The result images made in this run, oldest first; the result screen adds each result it shows.
 */
object MaterialTmpImgUtils {

    private val tmpImages = LinkedHashSet<String>()

    @Synchronized
    fun addTmpImages(paths: List<String>) {
        tmpImages.addAll(paths)
    }
}
