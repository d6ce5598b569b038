package startup

import com.ai.piccut.ad.TopOnAppOpenAdLoader

/**
 * Ads at a launch into the foreground: the start screen shows the app-open ad itself, and the
 * hot-start open ad is loaded here so that it can show on the next return to the foreground.
 */
object StartupAdHandler {
    fun onForegroundLaunch() {
        TopOnAppOpenAdLoader.topOnOpenAdHelper.loadOpenAd()
    }
}
