/*
 * Serializable record of the result path, the no-watermark path and an optional source path,
 * compared by value.
 */
package com.dralavo.davinci

import java.io.Serializable

/**
 * 存放 Davinci 处理结果
 *
 */
class DavinciResult(val resultPath: String, val noWatermarkPath: String, val srcPath: String?) : Serializable {

    /**
     * Two results are equal only when all three paths match; two null srcPaths count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DavinciResult) return false

        if (resultPath != other.resultPath) return false
        if (noWatermarkPath != other.noWatermarkPath) return false
        if (srcPath != other.srcPath) return false

        return true
    }

    /**
     * Combines the three hashes with multiplier 31; a null srcPath contributes 0, consistent with
     * equals.
     */
    override fun hashCode(): Int {
        var result = resultPath.hashCode()
        result = 31 * result + noWatermarkPath.hashCode()
        result = 31 * result + (srcPath?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DavinciResult(resultPath=$resultPath, noWatermarkPath=$noWatermarkPath, srcPath=$srcPath)"
    }
}
