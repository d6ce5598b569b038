/*
 * Implements ResourceSelectorService by launching the selector or cropper activities, unpacking
 * their result Intent, and building cache file paths for online images. The launch methods only
 * forward to ResourceSelectorActivity or ResourceTransparentActivity along with the caller's
 * config and request code. resolveActivityResult reads the list under the "select_result" extra.
 * createPath joins the save root, an id prefix, a name derived from the URL and the URL's
 * extension. The preferred cache directory is resolved once, when the instance is created.
 */
package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.UrlNameUtil
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import java.io.File
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = ResourceSelectorService::class)
class ResourceSelectorServiceImpl : ResourceSelectorService {

    /**
     * 图片缓存区
     */
    private var cacheDir: String? = null

    /**
     * cacheDir stays null when no directory is resolved, which makes getDefaultSaveRootPath fall
     * back to other locations.
     */
    init {
        val cacheDirFile = AppCacheFileUtil.resolveCacheDirByName("online_image")
        cacheDir = cacheDirFile?.absolutePath
    }

    override fun startForResult(activity: Activity, config: ResourceConfig?, requestCode: Int) {
        ResourceSelectorActivity.start(activity, config, requestCode)
    }

    override fun startForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int) {
        ResourceSelectorActivity.startFromFragment(fragment, config, requestCode)
    }

    override fun startCropperForResult(activity: Activity, config: ResourceConfig?, requestCode: Int) {
        ResourceTransparentActivity.start(activity, config, 2, requestCode)
    }

    override fun startCropperForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int) {
        ResourceTransparentActivity.startFromFragment(fragment, config, 2, requestCode)
    }

    override fun resolveActivityResult(resultCode: Int, maybeIntent: Intent?): java.util.ArrayList<LocalResource>? {
        var list: java.util.ArrayList<LocalResource>? = null
        // A cancelled result, a missing intent or an extra that is not an ArrayList all give null.
        if (resultCode == Activity.RESULT_OK && maybeIntent != null) {
            val result = maybeIntent.getSerializableExtra("select_result")
            if (result is java.util.ArrayList<*>) {
                list = result as java.util.ArrayList<LocalResource>
            }
        }
        return list
    }

    private fun getFileExtension(url: String): String? {
        var ext: String? = ""
        val index1 = url.lastIndexOf(".")
        if (index1 != -1 && index1 > url.substringBefore("?").lastIndexOf("/")) {
            ext = url.substring(index1)
            if (!(TextUtils.isEmpty(ext))) {
                val index2 = ext.indexOf("?", 0, false)
                if (index2 != -1) {
                    ext = ext.substring(0, ext.indexOf("?", 0, false))
                }
            }
        }
        return ext
    }

    override fun createPath(id: Long, url: String): String {
        // For id 7 and a URL ending in pic.png?w=10, this yields root/7_ followed by the converted
        // name and ".png".
        return "${getDefaultSaveRootPath()}${File.separator}${id}_${UrlNameUtil.toFileName(url)}${getFileExtension(url)}"
    }

    override fun getDefaultSaveRootPath(): String? {
        // Order: the resolved "online_image" cache dir, then the system download cache dir if
        // there is no external cache dir, and otherwise the external cache dir.
        return if (!TextUtils.isEmpty(cacheDir)) {
            cacheDir
        } else if (RuntimeContext.getContext().externalCacheDir == null) {
            Environment.getDownloadCacheDirectory().absolutePath
        } else {
            RuntimeContext.getContext().externalCacheDir?.absolutePath
        }
    }

}
