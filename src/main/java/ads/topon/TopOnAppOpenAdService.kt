package ads.topon

import app.storage.FileStore
import app.storage.StoreCallback
import com.dralavo.toponads.util.TopOnAppOpenManager
import tracking.AdTracker

/**
 * Maps the FileStore methods onto app-open ad operations, with the file name used as the placement
 * id.
 */
internal class TopOnAppOpenAdService : FileStore {

    override fun deleteFile(fileName: String) {
        TopOnAppOpenManager.getInstanceLazy().release(fileName)
    }

    override fun fileExists(fileName: String): Boolean {
        return TopOnAppOpenManager.getInstanceLazy().isAdAvailable(fileName)
    }

    override fun fetchFile(fileName: String, callback: StoreCallback?) {
        TopOnAppOpenManager.getInstanceLazy().showAdIfAvailable(fileName, callback)
    }

    /**
     * Starts loading an ad and records the request with the tracker.
     */
    override fun ensureDirectory(fileName: String) {
        TopOnAppOpenManager.getInstanceLazy().loadAd(fileName)
        AdTracker.track(fileName)
    }

}
