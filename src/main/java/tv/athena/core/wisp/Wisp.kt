/*
 * Typed entry points that limit callers at compile time to an Activity, a platform Fragment or an
 * AndroidX Fragment. Each one delegates to BundleAssembly.injectBundle.
 */
package tv.athena.core.wisp

import android.app.Activity

class Wisp {
    companion object {
        /**
         * 注入Bundle数据
         */
        fun injectBundle(activity: Activity) {
            BundleAssembly.injectBundle(activity)
        }

        /**
         * 注入Bundle数据
         */
        fun injectBundle(fragment: android.app.Fragment) {
            BundleAssembly.injectBundle(fragment)
        }

        /**
         * 注入Bundle数据
         */
        fun injectBundle(fragment: androidx.fragment.app.Fragment) {
            BundleAssembly.injectBundle(fragment)
        }
    }
}
