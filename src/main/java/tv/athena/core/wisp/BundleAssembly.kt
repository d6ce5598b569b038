package tv.athena.core.wisp

import android.app.Activity
import android.os.Bundle
import android.util.Log

object BundleAssembly {
    private const val TAG = "BundleAssembly"

    /**
     * 注入Bundle
     *
     * @param obj 可以为Activity或者Fragment
     */
    fun injectBundle(obj: Any) {
        // Objects other than an Activity or either Fragment type are rejected with a log only.
        if (obj !is Activity
            && obj !is android.app.Fragment
            && obj !is androidx.fragment.app.Fragment
        ) {
            Log.e(TAG, "$obj can't inject Bundle, because it isn't activity or fragment")
        } else {
            try {
                // The binder class is looked up by naming convention: the canonical class name
                // plus "$$BundleBinder". A missing class throws and lands in the catch below.
                val fullCName = "${obj::class.java.canonicalName}\$\$BundleBinder"
                val viewBinder = Class.forName(fullCName).newInstance()
                if (viewBinder is BundleHandler) {
                    var bundle: Bundle? = null
                    when (obj) {
                        is Activity -> {
                            bundle = obj.intent.extras
                        }
                        is android.app.Fragment -> {
                            bundle = obj.arguments
                        }
                        is androidx.fragment.app.Fragment -> {
                            bundle = obj.arguments
                        }
                        else -> {
                            //Ignore
                        }
                    }
                    // Nothing is injected when there are no extras or arguments, so fields keep
                    // their defaults.
                    if (bundle != null) {
                        viewBinder.inject(bundle, obj)
                    }
                }
            } catch (e: Exception) {
                // Any lookup, instantiation or inject failure is only logged and never rethrown to
                // the caller.
                Log.e(TAG, "$obj inject Bundle fail, the reason is ${e.message}")
            }
        }
    }

    /**
     * 处理bundle的接口
     */
    interface BundleHandler {
        fun inject(bundle: Bundle, f: Any)
    }
}
