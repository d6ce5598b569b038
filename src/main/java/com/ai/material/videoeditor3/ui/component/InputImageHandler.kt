/*
 * Turns one image input of an editing template into files on disk. process resolves the template's
 * target path, optionally verifies a face against a .landmark file beside it, decodes the chosen
 * image, optionally cuts it out with a mask, and writes the result to the target as PNG or JPEG.
 * The same result bitmap is then handed to the optional derived outputs (segment mask, cat/dog
 * mask, hair, sky, clothes, comic, cartoon). Each of these asks the VenusProcessor from
 * StatsManager for a bitmap, writes it and records the path in the ModificationCollector. The
 * public flags are read inside process, so they must be set before it runs, and maskBackupPath is
 * only meaningful after it.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import app.media.VeFileUtils
import app.media.decodeFile
import app.media.decodeUri
import app.media.recycleBitmap
import app.jalvevan.StatsManager
import app.jalvevan.VenusProcessor
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.FileUtil
import com.fenlatra.util.file.copyFile
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import image.BitmapUtils
import tv.athena.klog.api.KLog
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * 输入图片处理器（处理单个图片输入）
 */
class InputImageHandler(
    private val context: Context,
    private val inputResourcePath: String
) : BaseInputHandler<InputImageComponent>() {

    /**
     * 外部提供的分割图；非空且未回收时用于生成 segment mask。
     */
    var cachedBitmap: Bitmap? = null

    /**
     * 文件备份开关：当为 true 时，在处理图片前先将原始图片文件备份为 {path}_back，
     * 并改用备份文件作为输入。
     */
    var backupEnabled: Boolean = false

    /**
     * 禁用 mask 应用开关：当为 true 时，跳过原图与 mask 的"抠图合成"步骤，直接保存原图作为处理结果。
     */
    var maskDisabled: Boolean = false

    /** 备份出的 {destPath 去后缀}_mask.png 的绝对路径，未备份时为 null */
    var maskBackupPath: String? = null
        /**
         * Assigned only inside process, and only when a _mask.png already sits beside the target;
         * it is never reset, so a later call that finds no mask file keeps the previous value.
         */
        private set

    /**
     * Errors go to listener.onError. finish() is called on success and on the null-URI and
     * bad-path branches, but not after the face, decode, mask or outer-catch error returns.
     */
    override fun process(
        inputComponent: InputImageComponent,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val inputImage = inputComponent.inputBean
        val rawUri = inputComponent.getImageUri()

        // 备份开关：将原始图片复制为 {path}_back，并替换 inputUri 指向备份文件
        val inputUri = if (backupEnabled) {
            // In this branch the backup source is the resolved template path, not rawUri, and its
            // copy at path_back becomes the input URI.
            val srcPath = resolveResPath(inputImage.filePath)!!
            val backupPath = "${srcPath}_back"
            val backupFile = File(backupPath)
            copyFile(File(srcPath), backupFile)
            Uri.fromFile(backupFile)
        } else {
            rawUri
        }

        // A missing URI is not reported as an error; the handler just finishes, so the input is
        // skipped.
        if (inputUri == null || inputUri.path == null) {
            KLog.w(TAG, "inputUri is null")
            finish()
            return
        }

        val destPath = resolveResPath(inputImage.filePath)
        if (destPath == null) {
            listener.onError(
                inputComponent, VideoEditException(
                    "inputList config error, check $.path",
                    "inputList config error, check $.path"
                ), null
            )
            finish()
            return
        }
        KLog.w(TAG, "targetPath=$destPath")

        // 人脸校验：目标路径旁需存在 .landmark 文件，且输入图片通过检测
        if (inputImage.needFace == true) {
            // For a target such as /t/face.jpg the landmark file is /t/face.landmark.
            val landmark = landmarkFileFor(File(destPath))
            if (landmark == null || !StatsManager.getInstance().getVenusProcessor().compareFiles(
                    inputUri.path, landmark.absolutePath
                )
            ) {
                val errorMsg = context.getString(R.string.video_editor_video_face_image_invalid)
                listener.onError(
                    inputComponent,
                    VideoEditException(errorMsg, "face not detect"),
                    InputImageRetry(inputComponent)
                )
                // InputImageRetry is passed as the error detail so the caller can offer another
                // attempt.
                return
            }
            // 把 .landmark 加入 ModificationCollector.addFileModification
            modificationCollector.addFileModification(landmark, landmark)
        }

        // 主图合成：把输入图 + mask 合成后写入 destPath
        val destFile = File(destPath)
        // With backupEnabled the input is the _back copy, so deleting the target here does not
        // remove the image about to be decoded.
        VeFileUtils.deleteFile(destFile)
        VeFileUtils.ensureDirectory(destFile.parentFile)

        // The target was already deleted above, so a decode failure leaves no file at destPath.
        val inputBitmap = decodeUri(context, inputUri)
        if (inputBitmap == null) {
            val errorMsg = context.getString(R.string.video_editor_copy_image_failed)
            val errorCauseMsg = "Copy Image failed from $inputUri, InputStream is null"
            val e = VideoEditException(errorMsg, errorCauseMsg)
            listener.onError(inputComponent, e, null)
            StatsManager.getInstance().getErrorReporter().reportError(e)
            return
        }

        // Starts as the decoded input and is replaced by the cut-out when a mask is applied; every
        // later save step reads this bitmap.
        var resultBitmap: Bitmap = inputBitmap
        try {
            // Opening the stream creates the target file before the mask is read, so a mask
            // failure returns with an empty file at destPath; use still closes the stream on that
            // return.
            FileOutputStream(destFile).use { fos ->
                // mask 合成（maskDisabled=true 时整段跳过）
                if (!maskDisabled) {
                    val maskPath = inputImage.mask
                    if (!maskPath.isNullOrEmpty()) {
                        // Mask paths are resolved against inputResourcePath with the same rule as
                        // the target path.
                        val maskAbsolutePath = resolveResPath(maskPath)!!
                        val maskBitmap = decodeFile(context, File(maskAbsolutePath))
                        if (maskBitmap == null) {
                            val errorMsg = context.getString(R.string.video_editor_mask_image_invalid)
                            val errorCauseMsg = "Mask Image is invalid!" + File(maskAbsolutePath).absolutePath
                            val exception = VideoEditException(errorMsg, errorCauseMsg)
                            listener.onError(inputComponent, exception, null)
                            StatsManager.getInstance().getErrorReporter().reportError(exception)
                            return
                        }
                        // cutOutMask always allocates a new bitmap, so both the mask and the
                        // previous result get recycled; the identity checks only keep the bitmap
                        // that is retained from being recycled.
                        val cutImage = cutOutMask(resultBitmap, maskBitmap)
                        if (maskBitmap !== cutImage) maskBitmap.recycleBitmap()
                        if (resultBitmap !== cutImage) resultBitmap.recycleBitmap()
                        resultBitmap = cutImage
                    }
                }

                // An exact, case-insensitive match on the configured suffix picks PNG; any other
                // suffix, including null, gives JPEG at quality 100.
                if (".png".equals(inputImage.fileSuffix, ignoreCase = true)) {
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                fos.flush()
                modificationCollector.addFileModification(destFile, destFile)
            }

            // 备份 {destPath 去后缀}_mask.png -> backup_{currentTimeMillis}_{destPath 去后缀}_mask.png
            try {
                // For /t/face.jpg this copies /t/face_mask.png to
                // /t/backup_<millis>_face_mask.png. It runs before saveSegmentMask and
                // saveCatDogMask rewrite face_mask.png, so the copy holds the file present before
                // this call. Failures are only logged.
                val nameWithoutExt = destFile.nameWithoutExtension
                val maskFileName = nameWithoutExt + "_mask.png"
                val maskFile = File(destFile.parentFile, maskFileName)
                val backupFileName = "backup_${System.currentTimeMillis()}_$maskFileName"
                val backupMaskFile = File(destFile.parentFile, backupFileName)
                if (maskFile.exists()) {
                    FileUtil.copyFile(maskFile, backupMaskFile)
                    maskBackupPath = backupMaskFile.absolutePath
                    KLog.d(TAG, "backupMaskFile path $backupMaskFile")
                }
            } catch (e: Exception) {
                KLog.w(TAG, "backupMaskFile exception ${e.message}")
            }

            // ===== mask/资源替换 =====
            if (inputImage.needSegmentMask == true) {
                saveSegmentMask(modificationCollector, resultBitmap, destFile)
            }
            if (inputImage.needCatDogMask) {
                saveCatDogMask(modificationCollector, resultBitmap, destFile)
            }
            if (!inputImage.hair.isNullOrEmpty()) {
                // Each save method catches its own write errors, so one failed output does not
                // stop the later ones; exceptions from the processor calls themselves reach the
                // outer catch.
                val absPath = resolveResPath(inputImage.hair)!!
                saveHair(modificationCollector, resultBitmap, absPath)
            }
            if (!inputImage.sky.isNullOrEmpty()) {
                val absPath = resolveResPath(inputImage.sky)!!
                saveSky(modificationCollector, resultBitmap, absPath)
            }
            if (!inputImage.clothes.isNullOrEmpty()) {
                val absPath = resolveResPath(inputImage.clothes)!!
                saveClothes(modificationCollector, resultBitmap, absPath)
            }
            if (!inputImage.comic.isNullOrEmpty()) {
                val absPath = resolveResPath(inputImage.comic)!!
                saveComic(modificationCollector, resultBitmap, absPath)
            }
            if (!inputImage.cartoon.isNullOrEmpty()) {
                val absPath = resolveResPath(inputImage.cartoon)!!
                saveCartoon(modificationCollector, resultBitmap, absPath)
            }

            finish()
            // Recycled only here, after every derived save has used it; the catch branch below
            // returns without finish() or recycling.
            resultBitmap.recycleBitmap()
        } catch (e: Exception) {
            KLog.w(TAG, "handleBySelf Failed")
            StatsManager.getInstance().getErrorReporter().reportError(e)
            val errorMsg = context.getString(R.string.video_editor_copy_image_fail)
            listener.onError(inputComponent, VideoEditException(errorMsg, e), null)
            return
        }
    }

    /**
     * have some label resource.
     * like comic cartoon mask and so on
     *
     *
     * 将图片相对路径解析为绝对路径（走 VideoEditOptions 的统一规则）。
     */
    fun resolveResPath(path: String?): String? {
        // Returns null when the path cannot be resolved; callers other than the destPath check use
        // !! on the result.
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, path)
    }

    /**
     * Draws the image onto a new ARGB_8888 canvas of the image's size, then draws the mask with
     * DST_OUT, which multiplies each pixel's alpha by one minus the mask alpha. An opaque mask
     * pixel (alpha 255) clears the image pixel, a transparent one leaves it unchanged, and alpha
     * 128 over an opaque pixel leaves about 127. The mask is drawn unscaled at the origin, so area
     * outside it keeps the image and any excess is clipped.
     */
    fun cutOutMask(image: Bitmap, mask: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        val result = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(image, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(mask, 0f, 0f, paint)
        return result
    }

    /** 给定目标图片文件，返回对应的 .landmark 文件，不存在则 null */
    fun landmarkFileFor(imageFile: File?): File? {
        // Only the image file's existence is checked; the returned .landmark file may not exist.
        if (imageFile == null || !imageFile.exists()) return null
        val landmarkName = imageFile.nameWithoutExtension + ".landmark"
        return File(imageFile.parentFile, landmarkName)
    }

    fun saveCartoon(collector: ModificationCollector, image: Bitmap, cartoonPath: String) {
        // analyze returns a result carrying a status and an image; only status 0 with a non-null
        // image is saved.
        val bitmap = StatsManager.getInstance().getVenusProcessor().analyze(image)
        if (bitmap == null) {
            KLog.w(TAG, "replaceCartoonFile fetchCartoon = null")
            return
        }
        val cartoon = bitmap.image
        if (bitmap.status != 0 || cartoon == null) {
            // Posted to the main handler so the toast is shown on the UI thread.
            ThreadUtils.getMainHandler().post { logFetchResult(bitmap) }
            KLog.w(TAG, "replaceCartoonFile fetchCartoon = null")
            return
        }

        try {
            ensureParentDir(cartoonPath)
            FileOutputStream(cartoonPath).use { fos ->
                if (cartoonPath.lowercase(Locale.US).contains(".png")) {
                    cartoon.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    cartoon.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
            }
            // Recorded only after the stream closes without an exception; a failed write is logged
            // and not recorded.
            collector.addModification(cartoonPath, cartoonPath)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceCartoonFile failed")
        } finally {
            // The processor may hand back the input bitmap itself, which process still needs for
            // later saves, so only a distinct output is recycled.
            if (cartoon !== image) {
                cartoon.recycleBitmap()
            }
        }
    }

    fun saveComic(collector: ModificationCollector, image: Bitmap, comicPath: String) {
        val comic = StatsManager.getInstance().getVenusProcessor().extractFace(image)
        if (comic == null) {
            KLog.w(TAG, "replaceComicFile fetchComic = null")
            return
        }

        try {
            ensureParentDir(comicPath)
            FileOutputStream(comicPath).use { fos ->
                if (comicPath.lowercase(Locale.US).contains(".png")) {
                    comic.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    comic.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                // Recorded inside the use block, before the stream is closed.
                collector.addModification(comicPath, comicPath)
            }
        } catch (e: Exception) {
            KLog.e(TAG, "replaceComicFile failed")
        } finally {
            if (comic !== image) {
                comic.recycleBitmap()
            }
        }
    }

    fun saveHair(collector: ModificationCollector, image: Bitmap, hairPath: String) {
        // Hair and sky outputs are always PNG, whatever extension their path has.
        val hair = StatsManager.getInstance().getVenusProcessor().smooth(image)
        if (hair == null) {
            KLog.w(TAG, "replaceHairFile fetchHair = null")
            return
        }

        try {
            ensureParentDir(hairPath)
            FileOutputStream(hairPath).use { fos ->
                hair.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            collector.addModification(hairPath, hairPath)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceHairFile failed", e)
            StatsManager.getInstance().getErrorReporter().reportError(e)
        } finally {
            if (hair !== image) {
                hair.recycleBitmap()
            }
        }
    }

    fun saveSky(collector: ModificationCollector, image: Bitmap, skyPath: String) {
        val sky = StatsManager.getInstance().getVenusProcessor().enhance(image)
        if (sky == null) {
            KLog.w(TAG, "replaceSkyFile fetchSky = null")
            return
        }

        try {
            ensureParentDir(skyPath)
            FileOutputStream(skyPath).use { fos ->
                sky.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            collector.addModification(skyPath, skyPath)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceSkyFile failed", e)
            StatsManager.getInstance().getErrorReporter().reportError(e)
        } finally {
            if (sky !== image) {
                sky.recycleBitmap()
            }
        }
    }

    fun saveClothes(collector: ModificationCollector, image: Bitmap, clothesPath: String) {
        val clothes = StatsManager.getInstance().getVenusProcessor().crop(image)
        if (clothes == null) {
            KLog.w(TAG, "replaceClothesFile fetchClothes = null")
            return
        }

        try {
            ensureParentDir(clothesPath)
            FileOutputStream(clothesPath).use { fos ->
                if (clothesPath.lowercase(Locale.US).contains(".png")) {
                    clothes.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    clothes.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
            }
            collector.addModification(clothesPath, clothesPath)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceClothesFile failed", e)
            StatsManager.getInstance().getErrorReporter().reportError(e)
        } finally {
            if (clothes !== image) {
                clothes.recycleBitmap()
            }
        }
    }

    fun ensureParentDir(filePath: String) {
        VeFileUtils.ensureDirectory(File(filePath).parentFile)
    }

    /**
     * 替换 CatDog Mask 文件。
     *
     * 与 [saveSegmentMask] 保持同样结构和保存路径规范：
     *  - 直接传原 image 生成 mask，不做缩放
     *  - 保存路径为 {destFile 去后缀}_mask.png
     */
    fun saveCatDogMask(
        collector: ModificationCollector,
        image: Bitmap,
        destFile: File
    ) {
        // Written to {target name}_mask.png beside the target, the same file saveSegmentMask uses.
        val cached = StatsManager.getInstance().getVenusProcessor().scale(image, false)
        if (cached == null) {
            KLog.w(TAG, "replaceCatDogMask fetchCatDogMask = null")
            return
        }

        val nameWithoutExt = destFile.nameWithoutExtension
        val maskFileName = nameWithoutExt + "_mask.png"
        val maskFile = File(destFile.parentFile, maskFileName)
        try {
            VeFileUtils.ensureDirectory(maskFile.parentFile)
            FileOutputStream(maskFile).use { fos ->
                cached.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            collector.addFileModification(maskFile, maskFile)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceCatDogMask failed", e)
            StatsManager.getInstance().getErrorReporter().reportError(e)
        } finally {
            if (cached !== image) {
                cached.recycleBitmap()
            }
        }
    }

    /**
     * segment mask 保存实现。
     *
     * cachedBitmap 为空或已回收时由 venusProcessor 生成 mask；
     * 否则将 cachedBitmap 经 posterize 后用 fitIntoBitmap 缩放到与 image 同尺寸。
     *
     * 保存路径规范（与 saveCatDogMask 对齐）：
     *  - {destFile 去后缀}_mask.png
     */
    fun saveSegmentMask(
        collector: ModificationCollector,
        image: Bitmap?,
        destFile: File
    ) {
        // process always passes a non-null bitmap, so this return only guards other callers.
        if (image == null) return
        val cached = cachedBitmap
        // An external segmentation bitmap takes precedence over the processor; after posterize it
        // is fitted to the image's width and height so it lines up with the saved target.
        // cachedBitmap itself is not recycled here.
        val maskBitmap = if (cached != null && !cached.isRecycled) {
            val binary = BitmapUtils.posterize(cached, false)
            BitmapUtils.fitIntoBitmap(binary, image.width, image.height)
        } else {
            StatsManager.getInstance().getVenusProcessor().blend(image, false)
        }
        if (maskBitmap == null) {
            KLog.w(TAG, "replaceSegmentMask fetchSegmentMask = null")
            return
        }

        val nameWithoutExt = destFile.nameWithoutExtension
        val maskFileName = nameWithoutExt + "_mask.png"
        val maskFile = File(destFile.parentFile, maskFileName)
        try {
            VeFileUtils.ensureDirectory(maskFile.parentFile)
            FileOutputStream(maskFile).use { fos ->
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            collector.addFileModification(maskFile, maskFile)
        } catch (e: Exception) {
            KLog.e(TAG, "replaceSegmentMask failed", e)
            StatsManager.getInstance().getErrorReporter().reportError(e)
        } finally {
            // Same rule as the other save methods: a mask that is the input bitmap is left for
            // process to recycle.
            if (maskBitmap !== image) {
                maskBitmap.recycleBitmap()
            }
        }
    }

    class InputImageRetry(component: InputImageComponent) : ErrorDetail

    companion object {

        private const val TAG = "InputImageHandler"

        fun logFetchResult(result: VenusProcessor.ProcessResult) {
            // Shows text of the form path(status), for example "/t/face.png(3)".
            StatsManager.getInstance().getToastDisplay().showText(result.path + "(" + result.status + ")")
        }
    }
}
