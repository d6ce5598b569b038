package adcore

import com.dralavo.ad.AdService

/**
 * The registry of the app's ad service: one implementation, registered once at start.
 */
class AdManager private constructor() {
    private var adService: AdService? = null

    fun registerService(serviceClass: Class<out AdService>) {
        if (adService == null) {
            adService = serviceClass.getDeclaredConstructor().newInstance()
        }
    }

    fun getAdService(): AdService? = adService

    companion object {
        private val instance = AdManager()

        fun getInstance(): AdManager = instance
    }
}
