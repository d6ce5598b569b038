package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import app.media.VeFileUtils
import media.decodeFile
import media.decodeUri
import media.recycleBitmap
import app.jalvevan.StatsManager
import app.jalvevan.VenusProcessor
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtils
import com.fenlatra.util.file.copyFile
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import image.BitmapUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import tv.athena.klog.api.KLog

class InputImageHandler : BaseInputHandler<InputImageComponent>() {

    /**
     * context and resDir must be assigned before process(). Reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context
    internal lateinit var resDir: String
    /**
     * When true, inputBean.mask is ignored and the decoded image is written unmasked.
     */
    internal var skipMask = false

    override fun process(inputComponent: InputImageComponent, listener: InputListener, modificationCollector: ModificationCollector) {
        val inputBean = inputComponent.inputBean
        val inputPath = resolveResPath(inputBean.filePath)
        // Both inputPath and targetPath resolve the same filePath, and that file is deleted
        // further down before decoding. The input is therefore copied to "<path>_back", and only
        // the copy is read from here on.
        val backupFile = inputPath + "_back"
        var inputFile = File(inputPath!!)
        val destFile = File(backupFile)
        inputFile.copyFile(destFile)
        inputFile = destFile
        val inputUri = Uri.fromFile(inputFile)
        if (inputUri == null || inputUri.path == null) {
            KLog.w(TAG, "inputUri is null")
            finish()
            return
        }
        var targetPath = resolveResPath(inputBean.filePath)
        if (targetPath == null) {
            val errorMsg = "inputList config error, check $.path"
            val videoException = VideoEditException(errorMsg, errorMsg)
            listener.onError(inputComponent, videoException, null)
            finish()
            return
        }
        KLog.w(TAG, "targetPath=$targetPath")

        if (inputBean.needFace) {
            // The landmark file sits beside the target. It is null when the target does not exist,
            // and that counts as a failed face check.
            val targetLandmarkFile = getLandmarkFile(File(targetPath))
            if (targetLandmarkFile == null ||
                !StatsManager.instance.getVenusProcessor().compareFiles(inputUri.path!!, targetLandmarkFile.absolutePath)
            ) {
                // Unlike the config error above, this path passes a RetryAction and does not call
                // finish().
                val errorMsg = context?.getString(R.string.video_editor_video_face_image_invalid) ?: ""
                val videoException = VideoEditException(errorMsg, "face not detect")
                listener.onError(inputComponent, videoException, RetryAction(inputComponent))
                return
            } else {
                // The landmark file is recorded as modified only when the face comparison
                // succeeds.
                modificationCollector.addFileModification(targetLandmarkFile, targetLandmarkFile)
            }
        }

        val targetFile = File(targetPath)
        // This deletes the original input file. Decoding must go through inputUri, which points at
        // the "_back" copy.
        VeFileUtils.deleteFile(targetFile)
        VeFileUtils.ensureDirectory(targetFile.getParentFile())
        val bitmap = context!!.decodeUri(inputUri)
        if (bitmap == null) {
            val errorDetail = context!!.getString(R.string.video_editor_copy_image_failed)
            val detailMsg = "Copy Image failed from $inputUri, InputStream is null"
            val videoException = VideoEditException(errorDetail, detailMsg)
            listener.onError(inputComponent, videoException, null)
            StatsManager.instance.getErrorReporter().report(videoException)
            return
        }
        var resultBitmap: Bitmap = bitmap
        try {
            targetFile.outputStream().use { outputStream ->
                if (!skipMask && !inputBean.mask.isNullOrEmpty()) {
                    // If the mask path does not resolve, the !! throws. The catch below reports
                    // that as a copy failure.
                    val maskPath = resolveResPath(inputBean.mask)
                    val maskFile = File(maskPath!!)
                    val maskBitmap = context.decodeFile(maskFile)
                    if (maskBitmap != null) {
                        val cutBitmap = cutOutMask(resultBitmap, maskBitmap)
                        // cutOutMask always returns a new bitmap, so both inputs are recycled. The
                        // identity checks keep the bitmap that becomes resultBitmap from being
                        // recycled.
                        if (maskBitmap != cutBitmap) {
                            maskBitmap.recycleBitmap()
                        }
                        if (resultBitmap != cutBitmap) {
                            resultBitmap.recycleBitmap()
                        }
                        resultBitmap = cutBitmap
                    } else {
                        // The target file was already opened for writing, so it is left empty on
                        // this path, and finish() is not called.
                        val errorDetail = context!!.getString(R.string.video_editor_mask_image_invalid)
                        val detailMsg = "Mask Image is invalid!" + maskFile.absolutePath
                        val videoException = VideoEditException(errorDetail, detailMsg)
                        listener.onError(inputComponent, videoException, null)
                        StatsManager.instance.getErrorReporter().report(videoException)
                        return
                    }
                }
                // The receiver here is ".png", so this matches any fileSuffix that is a trailing
                // part of ".png", ignoring case, such as "png" or ".PNG". Every other suffix is
                // written as JPEG.
                if (".png".endsWith(inputBean.fileSuffix, true)) {
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                } else {
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                }
                outputStream.flush()
                modificationCollector.addFileModification(targetFile, targetFile)
            }

            // The derived files below are computed from resultBitmap, which is the masked image
            // when a mask was applied. They run after the target stream is closed.
            if (inputBean.needSegmentMask == true) {
                replaceSegmentMask(modificationCollector, resultBitmap, targetFile)
            }

            if (inputBean.needCatDogMask) {
                replaceCatDogMask(modificationCollector, resultBitmap, targetFile)
            }

            if (!inputBean.hair.isNullOrEmpty()) {
                replaceHairFile(modificationCollector, resultBitmap, resolveResPath(inputBean.hair!!)!!)
            }

            if (!inputBean.sky.isNullOrEmpty()) {
                replaceSkyFile(modificationCollector, resultBitmap, resolveResPath(inputBean.sky!!)!!)
            }

            if (!inputBean.clothes.isNullOrEmpty()) {
                replaceClothesFile(modificationCollector, resultBitmap, resolveResPath(inputBean.clothes!!)!!)
            }

            if (!inputBean.comic.isNullOrEmpty()) {
                replaceComicFile(modificationCollector, resultBitmap, resolveResPath(inputBean.comic!!)!!)
            }

            if (!inputBean.cartoon.isNullOrEmpty()) {
                replaceCartoonFile(modificationCollector, resultBitmap, resolveResPath(inputBean.cartoon!!)!!)
            }

            // resultBitmap is recycled only after every derived file has used it.
            finish()
            resultBitmap.recycleBitmap()
        } catch (e: Exception) {
            KLog.w(TAG, "handleBySelf Failed")
            StatsManager.instance.getErrorReporter().report(e)
            val errorMsg = context.getString(R.string.video_editor_copy_image_fail)
            val videoException = VideoEditException(errorMsg, e)
            listener.onError(inputComponent, videoException, null)
            return
        }
    }

    /**
     * This carries the component so the listener can run it again after a face check fails.
     */
    class RetryAction(override val component: InputImageComponent) : ErrorDetail

    /**
     * Only replaceSegmentMask reads this, and only while the bitmap is not recycled.
     */
    internal var cachedSegment: Bitmap? = null

    /**
     * This returns a new bitmap the size of srcBitmap. Neither input is modified or recycled.
     */
    private fun cutOutMask(srcBitmap: Bitmap, mask: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        // ARGB_8888 keeps the alpha that DST_OUT produces. The result alpha is src alpha × (1 −
        // mask alpha). A mask pixel at alpha 255 clears the source pixel, and one at 128 leaves it
        // about half opaque. The mask is drawn unscaled at 0,0, so source areas outside it are
        // untouched.
        val bitmap = Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        c.drawBitmap(srcBitmap, 0.0f, 0.0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        c.drawBitmap(mask, 0.0f, 0.0f, paint)
        return bitmap
    }

    private fun replaceCartoonFile(collector: ModificationCollector?, srcBitmap: Bitmap, replaceFile: String) {
        val fetchCartoon = StatsManager.instance.getVenusProcessor().analyze(srcBitmap)
        if (fetchCartoon == null) {
            KLog.w(TAG, "replaceCartoonFile fetchCartoon = null")
            return
        }
        val bitmap = fetchCartoon.image
        // A nonzero status or a missing image stops the cartoon output. The status is shown in a
        // toast posted to the main handler.
        if (fetchCartoon.status != 0 || bitmap == null) {
            ThreadUtils.getMainHandler().post { reportCartoonError(fetchCartoon) }
            KLog.w(TAG, "replaceCartoonFile fetchCartoon = null")
            return
        }
        try {
            ensureParentDir(replaceFile)
            val os = FileOutputStream(replaceFile)
            os?.use {
                // The lowercased path only has to contain ".png" somewhere to be written as PNG.
                // Everything else is written as JPEG.
                if (replaceFile.lowercase(Locale.US).contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                }
            }
            collector?.addModification(replaceFile, replaceFile)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceCartoonFile failed")
        } finally {
            // The output bitmap is recycled even when writing failed, unless the processor
            // returned srcBitmap itself, which the caller still uses.
            if (bitmap != srcBitmap) {
                bitmap.recycleBitmap()
            }
        }
    }

    private fun replaceCatDogMask(collector: ModificationCollector?, srcBitmap: Bitmap, targetFile: File) {
        val bitmap = StatsManager.instance.getVenusProcessor().scale(srcBitmap, false)
        if (bitmap == null) {
            KLog.w(TAG, "replaceCatDogMask fetchCatDogMask = null")
            return
        }
        // This has the same "<name>_mask.png" path as replaceSegmentMask. When both flags are set,
        // this call runs second and its output replaces the segment mask.
        val file = File(targetFile.parentFile, targetFile.nameWithoutExtension + "_mask.png")
        try {
            VeFileUtils.ensureDirectory(file.getParentFile())
            val os = file.outputStream()
            os?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            collector?.addFileModification(file, file)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceCatDogMask failed", e)
            StatsManager.instance.getErrorReporter().report(e)
        } finally {
            if (bitmap != srcBitmap) {
                bitmap.recycleBitmap()
            }
        }

    }

    private fun replaceClothesFile(collector: ModificationCollector?, srcBitmap: Bitmap, replaceFile: String) {
        val bitmap = StatsManager.instance.getVenusProcessor().crop(srcBitmap)
        if (bitmap == null) {
            KLog.w(TAG, "replaceClothesFile fetchClothes = null")
            return
        }
        try {
            ensureParentDir(replaceFile)
            val os = FileOutputStream(replaceFile)
            os?.use {
                if (replaceFile.lowercase(Locale.US).contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                }
            }
            collector?.addModification(replaceFile, replaceFile)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceClothesFile failed", e)
            StatsManager.instance.getErrorReporter().report(e)
        } finally {
            if (bitmap != srcBitmap) {
                bitmap.recycleBitmap()
            }
        }
    }

    companion object {
        private const val TAG = "InputImageHandler"

        private fun reportCartoonError(processResult: VenusProcessor.ProcessResult) {
            StatsManager.instance.getToastDisplay().show("${processResult.path}(${processResult.status})")
        }
    }

    private fun replaceComicFile(collector: ModificationCollector?, srcBitmap: Bitmap, replaceFile: String) {
        val bitmap = StatsManager.instance.getVenusProcessor().extractFace(srcBitmap)
        if (bitmap == null) {
            KLog.w(TAG, "replaceComicFile fetchComic = null")
            return
        }
        try {
            ensureParentDir(replaceFile)
            val os = FileOutputStream(replaceFile)
            os?.use {
                if (replaceFile.lowercase(Locale.US).contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                }
                collector?.addModification(replaceFile, replaceFile)
            }
        } catch (e: Exception) {
            KLog.e(TAG, "replaceComicFile failed")
        } finally {
            if (bitmap != srcBitmap) {
                bitmap.recycleBitmap()
            }
        }
    }

    private fun replaceHairFile(collector: ModificationCollector?, srcBitmap: Bitmap, replaceFile: String) {
        val bitmap = StatsManager.instance.getVenusProcessor().smooth(srcBitmap)
        if (bitmap == null) {
            KLog.w(TAG, "replaceHairFile fetchHair = null")
            return
        }
        try {
            ensureParentDir(replaceFile)
            val os = FileOutputStream(replaceFile)
            os?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
            }
            collector?.addModification(replaceFile, replaceFile)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceHairFile failed", e)
            StatsManager.instance.getErrorReporter().report(e)
        } finally {
            if (bitmap != srcBitmap) {
                bitmap.recycleBitmap()
            }
        }
    }

    private fun replaceSegmentMask(collector: ModificationCollector?, srcBitmap: Bitmap?, targetFile: File) {
        if (srcBitmap == null) {
            return
        }
        // A cached segment that is still usable is scaled to the source size instead of segmenting again
        val cached = cachedSegment
        // A recycled cache is ignored and segmentation runs on srcBitmap. The cached bitmap itself
        // is never recycled here.
        val bitmap = if (cached != null && !cached.isRecycled) {
            BitmapUtils.fitIntoBitmap(
                BitmapUtils.posterize(cached, false),
                srcBitmap.width, srcBitmap.height
            )
        } else {
            StatsManager.instance.getVenusProcessor().blend(srcBitmap, false)
        }
        if (bitmap == null) {
            KLog.w(TAG, "replaceSegmentMask fetchSegmentMask = null")
            return
        }
        val file = File(targetFile.parentFile, targetFile.nameWithoutExtension + "_mask.png")
        try {
            VeFileUtils.ensureDirectory(file.getParentFile())
            val os = file.outputStream()
            os?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            collector?.addFileModification(file, file)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceSegmentMask failed", e)
            StatsManager.instance.getErrorReporter().report(e)
        } finally {
            if (bitmap != srcBitmap) {
                bitmap.recycleBitmap()
            }
        }
    }

    private fun ensureParentDir(replaceFile: String) {
        val targetFile = File(replaceFile)
        VeFileUtils.ensureDirectory(targetFile.getParentFile())
    }

    /**
     * For example, /res/a.jpg maps to /res/a.landmark.
     */
    private fun getLandmarkFile(file: File?): File? {
        val landmarkFile = if (file != null && file.exists()) {
            File(file.parentFile, file.nameWithoutExtension + ".landmark")
        } else {
            null
        }
        return landmarkFile
    }

    private fun replaceSkyFile(collector: ModificationCollector?, srcBitmap: Bitmap, replaceFile: String) {
        val bitmap = StatsManager.instance.getVenusProcessor().enhance(srcBitmap)
        if (bitmap == null) {
            KLog.w(TAG, "replaceSkyFile fetchSky = null")
            return
        }
        try {
            ensureParentDir(replaceFile)
            val os = FileOutputStream(replaceFile)
            os?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
            }
            collector?.addModification(replaceFile, replaceFile)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceSkyFile failed", e)
            StatsManager.instance.getErrorReporter().report(e)
        } finally {
            if (bitmap != srcBitmap) {
                bitmap.recycleBitmap()
            }
        }
    }

    /**
     * Paths from inputBean are resolved against resDir, and a null result means the config path is
     * unusable.
     */
    private fun resolveResPath(sub: String?): String? {
        return VideoEditOptions.getResAbsolutePath(resDir, sub)
    }

}
