package image

import app.jalvevan.ServiceFactory
import app.jalvevan.StatsManager

/**
 * Hands the app's editor service provider to the editor: its services are built from this class.
 */
object ImageServiceLoader {
    @JvmStatic
    fun register(provider: Class<out ServiceFactory>) {
        StatsManager.getInstance().setFactory(provider)
    }
}
