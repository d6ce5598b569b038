/*
 * Loads the native library "yylog" on the first read of isLibraryAvailable and caches the outcome
 * in checked and loaded, so later reads return the cached value. tryLoadLibrary reports a failed
 * load as false instead of throwing.
 */
package app.nativeload

import android.text.TextUtils
import android.util.Log

/**
 * @Description: 原生库检查工具类，检查是否存在原生库。
 */
object NativeLibLoader {
    private val TAG = "NativeLibraryHelper"
    var checked = false  //是否检查过
    var loaded: Boolean = false //是否存在

    val isLibraryAvailable: Boolean
        get() {
            if (checked) return loaded
            Log.i(TAG, "findNativeLibrary begin")
            loaded = tryLoadLibrary("yylog")
            checked = true
            Log.i(TAG, "findNativeLibrary end libraryExist = " + loaded)
            return loaded
        }

    /**
     * 尝试加载 so 库
     *
     * @param libraryName
     * @return true 表示加载so库成功，false 表示加载 so 库失败
     */
    fun tryLoadLibrary(libraryName: String): Boolean {
        // An empty name counts as success without loading anything.
        if (TextUtils.isEmpty(libraryName)) {
            return true
        }
        try {
            System.loadLibrary(libraryName)
            return true
        } catch (e: UnsatisfiedLinkError) {
            Log.i(TAG, "findNativeLibrary libraryName=" + libraryName + "，error=" + e.message)
        }

        return false
    }
}
