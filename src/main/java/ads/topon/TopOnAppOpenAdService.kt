/*
 * Exposes the app-open ad manager through the FileStore interface, using the file name as the ad
 * id: delete releases the ad, exists checks availability, fetch shows the ad and ensureDirectory
 * loads it.
 */
package ads.topon

import app.storage.FileStore
import app.storage.StoreCallback
import com.dralavo.toponads.util.TopOnAppOpenManager
import annotation.source.AdTracker

internal class TopOnAppOpenAdService : FileStore {

    override fun deleteFile(fileName: String) {
        TopOnAppOpenManager.instance.release(fileName)
    }

    override fun fileExists(fileName: String): Boolean {
        return TopOnAppOpenManager.instance.isAdAvailable(fileName)
    }

    override fun fetchFile(fileName: String, callback: StoreCallback?) {
        TopOnAppOpenManager.instance.showAdIfAvailable(fileName, callback)
    }

    override fun ensureDirectory(fileName: String) {
        TopOnAppOpenManager.instance.loadAd(fileName)
        // Every load request is also recorded with AdTracker.
        AdTracker.trackRequest(fileName)
    }

}
