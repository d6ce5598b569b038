/*
 * Holds the result of an image edit and copies the chosen output image into the device gallery.
 * initResult must run first: it stores the result, points savedPath at the result image, and
 * registers the "result_image" cache directory that the pre-Android-Q save resolves. savePicture
 * picks the watermarked or plain output, skips paths already saved, and runs save on an IO
 * coroutine. Save uses a MediaStore insert on Android Q and later, or a file copy plus media scan
 * before Q. savedPictures remembers each source path's outcome, and savedPath ends as the gallery
 * location when a save succeeds.
 */
package com.ai.piccut.main.viewmodel

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ai.piccut.R
import com.ai.piccut.util.MediaUriUtil
import com.ai.piccut.util.UriPathUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.commonutil.util.ToastUtil2
import com.dralavo.davinci.DavinciResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resource.str
import compat.VersionCheck
import java.io.File
import java.io.IOException

class MainResultViewModel : ViewModel() {
    /**
     * Set only by initResult; savePicture reads it to choose which output file to save.
     */
    var result: DavinciResult? = null
        private set
    val resultLiveData = MutableLiveData<DavinciResult>()
    /**
     * Maps a source path to the outcome of its last save; true makes savePicture skip that path,
     * while false allows a retry.
     */
    private val savedPictures = ArrayMap<String, Boolean>()
    var indices = intArrayOf()
    /**
     * Holds the source path until a save succeeds, then the gallery location.
     */
    var savedPath: String? = null
        private set

    /**
     * Returns true whenever the insert yields a Uri, even if resolving that Uri to a path gives
     * null.
     */
    fun saveViaMediaStore(activity: Activity, path: String?): Boolean {
        path ?: return false
        val fileName = File(path).name
        val insertImage = MediaUriUtil.insertImage(path, fileName, "android_ten_media")
        if (insertImage != null) {
            savedPath = UriPathUtils.getPathFromUri(activity, insertImage)
        }
        return insertImage != null
    }

    /**
     * Copies into the "result_image" cache directory, which resolves only after initResult
     * registered it.
     */
    fun beforeAndTenSave(activity: Activity, path: String?): Boolean {
        path ?: return false
        val dirResultImage = AppCacheFileUtil.resolveCacheDirByName("result_image")
        if (File(path).exists().not() || dirResultImage == null || dirResultImage.exists().not()) {
            viewModelScope.launch(Dispatchers.Main) {
                ToastUtil2.showToastResource(R.string.str_save_image_fail)
            }
            return false
        }
        // The copy is named from the app name, the current millisecond time and the original
        // suffix.
        val fileName = buildFileName(path)
        val newFile = File(dirResultImage, fileName)
        var saveSuccess = false

        try {
            FileUtil.copyFile(File(path), newFile)
            // 通知图库更新
            FileUtil.notifyMediaScan(activity, newFile)
            FileUtil.notifyMediaScan(activity, dirResultImage)
            saveSuccess = true
        } catch (e: IOException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Fallback when the copy threw an IOException.
        if (!saveSuccess) {
            val dirPic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            // If the public DCIM directory is missing or not a directory, a DCIM path under the
            // external storage root is tried instead.
            val dirPic2: File = if (dirPic == null || !dirPic.exists() || !dirPic.isDirectory) {
                File(Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM)
            } else {
                dirPic
            }
            if (dirPic2.exists() && dirPic2.isDirectory) {
                val fileNew = File(
                    dirPic2,
                    "Camera"
                )
                // This branch copies nothing; it only asks the media scanner to scan the original
                // file and the DCIM/Camera directory, then counts that as success.
                try {
                    // 通知图库更新
                    activity.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(
                                File(
                                    path
                                )
                            )
                        )
                    )
                    // API 19 and later scan the Camera directory through MediaScannerConnection;
                    // older versions broadcast ACTION_MEDIA_MOUNTED for it.
                    if (Build.VERSION.SDK_INT >= 19) {
                        val paths = arrayOf(fileNew.absolutePath)
                        MediaScannerConnection.scanFile(
                            activity, paths, null, null
                        )
                    } else {
                        activity.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.fromFile(fileNew)
                            )
                        )
                    }
                    saveSuccess = true
                } catch (e3: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(e3)
                }
            } else if (dirPic2.exists().not()) {
                viewModelScope.launch(Dispatchers.Main) {
                    ToastUtil2.showToastResource(R.string.str_save_image_fail)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    ToastUtil2.showToastResource(R.string.str_save_image_fail)
                }
            }
        }
        // On success from either the copy or the fallback scan, savedPath becomes the copy's
        // target path.
        if (saveSuccess) {
            savedPath = newFile.absolutePath
        }
        return saveSuccess
    }

    private fun buildFileName(path: String): String {
        // For "/a/b/pic.jpg" the last dot is at 8, so the suffix is ".jpg". The path must contain
        // a dot: with none, index is -1 and substring throws.
        val index = path.lastIndexOf(".")
        val fileSuffix = path.substring(index)
        val fileName = "${R.string.app_name.str()}_${System.currentTimeMillis()}${fileSuffix}"
        return fileName
    }


    fun savePicture(activity: Activity, no_watermark: Boolean) {
        // savedPath is reset to the chosen source path on every call, even when the call then
        // returns early.
        savedPath = if (no_watermark) result?.noWatermarkPath else result?.resultPath
        if (savedPath.isNullOrBlank()) {
            return
        }
        // Skips only when a previous save of this same path succeeded.
        if (savedPictures[savedPath!!] == true) {
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            // The map key is read before save runs, so it stays the source path even though save
            // may overwrite savedPath.
            savedPictures[savedPath!!] = save(activity, savedPath)
        }
    }

    private fun save(activity: Activity, path: String?): Boolean {
        return if (VersionCheck.isBeforeAndroidQ()) {
            beforeAndTenSave(activity, path)
        } else {
            saveViaMediaStore(activity, path)
        }
    }

    fun initResult(result: DavinciResult) {
        this.result = result
        savedPath = result.resultPath
        // Registers the "result_image" directory under the SD DCIM external-storage category;
        // without this entry, resolveCacheDirByName in beforeAndTenSave cannot find it.
        AppCacheFileUtil.putEntry(
            AppCacheFileUtil.CacheDirInfo(
                "result_image",
                AppCacheFileUtil.Category.SDDCIMExtStorage,
                true
            )
        )
    }
}
