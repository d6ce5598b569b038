/*
 * Chooses an image quality for a measured network speed from thresholds checked in order. With
 * speeds [100, 500] and quality [30, 60, 90], a speed of 50 gives 30, 300 gives 60, and 500 or
 * more gives 90.
 */
package com.yy.bimodule.resourceselector.resource.service

import androidx.annotation.Keep

@Keep
data class ImageSizeConfig(
    val speeds: List<Int>?,
    val quality: List<Int>?
) {
    fun findQualityOffset(netSpeed: Long): Int {
        speeds ?: return 0
        quality ?: return 0
        // quality needs exactly one more entry than speeds, the extra one covering speeds at or
        // above every threshold; otherwise, or when either list is null, the result is 0.
        if (speeds.size + 1 != quality.size) return 0
        for (i in speeds.indices) {
            if (netSpeed < speeds[i]) {
                return quality[i]
            }
        }
        return quality[quality.size - 1]
    }
}
