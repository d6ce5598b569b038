package com.fenlatra.util.executor

import android.os.Looper

/**
 * Which thread the caller runs on.
 */
object AdInfoMapper {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
