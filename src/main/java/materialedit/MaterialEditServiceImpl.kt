package materialedit

import android.os.Environment
import com.alvivel.push.api.MaterialEditService
import com.dralavo.commonutil.util.AppCacheFileUtil
import compat.VersionCheck
import java.io.File

/**
 * The user's edited images, newest first: the files the result screen saved, to "result_image" before
 * Android 10 and through the media store into Pictures/android_ten_media from then on.
 */
class MaterialEditServiceImpl : MaterialEditService {
    override fun getMaterialEditImg(): List<File> {
        val dir = if (VersionCheck.isBeforeAndroidQ()) {
            AppCacheFileUtil.resolveCacheDirByName("result_image") ?: return emptyList()
        } else {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "android_ten_media")
        }
        return dir.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() } ?: emptyList()
    }
}
