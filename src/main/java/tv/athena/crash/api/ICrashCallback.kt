package tv.athena.crash.api

interface ICrashCallback {
    fun preCrashCallback(isNative: Boolean, name: String?, message: String?, detail: String?)

    fun crashCallback(type: String?, isNative: Boolean, name: String?, message: String?, detail: String?)

    fun afterCrashCallback(type: String?, isNative: Boolean, name: String?, message: String?, detail: String?)
}
