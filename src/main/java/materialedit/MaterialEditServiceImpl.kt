package materialedit

import com.alvivel.push.api.MaterialEditService
import com.dralavo.commonutil.util.AppCacheFileUtil
import java.io.File

/**
 * The user's edited images, newest first: the files the result screen saved to "result_image".
 */
class MaterialEditServiceImpl : MaterialEditService {
    override fun getMaterialEditImg(): List<File> {
        val dir = AppCacheFileUtil.resolveCacheDirByName("result_image") ?: return emptyList()
        return dir.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() } ?: emptyList()
    }
}
