/*
 * Copies bundled model asset folders into same-named subfolders of the app's files directory and
 * builds the file paths a model loader reads. copyModelAssets calls copyAssetDir once per folder,
 * with getModelDir naming each destination, and copyAssetDir streams every asset through
 * copyStream. getModelFilePaths joins those same getModelDir folders with fixed file names, so its
 * folder names and file names must match what was copied.
 */
package com.dralavo.venus

import android.content.Context
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidParameterException

object ModelAssetUtils {
/**
 * Copies in 2048-byte chunks until read returns -1, writing only the bytes actually read so a
 * short last chunk is handled; neither stream is closed here, the caller owns both.
 */
@Throws(IOException::class)
fun copyStream(`is`: InputStream, os: OutputStream) {
    val buffer = ByteArray(2048)
    var read = 0
    while (-1 != `is`.read(buffer).also { read = it }) {
        os.write(buffer, 0, read)
    }
}

//copy models
fun copyModelAssets(context: Context) {
    // Each copyAssetDir result is discarded, so a missing or partly failed folder does not stop
    // the folders after it and is not reported to the caller.
    val PROP_MODEL_VN2_FACE = "vn2_face"
    copyAssetDir(context, PROP_MODEL_VN2_FACE, getModelDir(context, PROP_MODEL_VN2_FACE))

    val PROP_MODEL_VN2_PORTRAIT = "vn2_portrait"
    copyAssetDir(context, PROP_MODEL_VN2_PORTRAIT, getModelDir(context, PROP_MODEL_VN2_PORTRAIT))

    val PROP_MODEL_VN2_COMIC = "vn2_comic"
    copyAssetDir(context, PROP_MODEL_VN2_COMIC, getModelDir(context, PROP_MODEL_VN2_COMIC))

    val PROP_MODEL_VN2_CARTOON = "vn2_cartoon"
    copyAssetDir(context, PROP_MODEL_VN2_CARTOON, getModelDir(context, PROP_MODEL_VN2_CARTOON))

    val PROP_MODEL_VN2_HAIR = "vn2_hair"
    copyAssetDir(context, PROP_MODEL_VN2_HAIR, getModelDir(context, PROP_MODEL_VN2_HAIR))

    val PROP_MODEL_VN2_HEAD = "vn2_head"
    copyAssetDir(context, PROP_MODEL_VN2_HEAD, getModelDir(context, PROP_MODEL_VN2_HEAD))

    val PROP_MODEL_VN2_CLOTHES = "vn2_clothes"
    copyAssetDir(context, PROP_MODEL_VN2_CLOTHES, getModelDir(context, PROP_MODEL_VN2_CLOTHES))
}

/**
 * Returns the destination paths in asset-listing order only if every listed name ends up present;
 * otherwise it returns null, including on a null argument or an empty or missing asset folder.
 * Only one level of the folder is listed.
 */
@Throws(IOException::class)
fun copyAssetDir(context: Context?, dirInAsset: String?, dstDir: String?): Array<String?>? {

    if (context == null || dstDir == null || dirInAsset == null) {
        // The exception is printed rather than thrown, so callers only ever see null.
        InvalidParameterException("context == null || dstDir == null || dirInAsset == null").printStackTrace()
        return null
    }

    val fileNames = context.assets.list(dirInAsset)
    if (fileNames.isNullOrEmpty()) return null

    val dstPaths = arrayOfNulls<String>(fileNames.size)
    File(dstDir).mkdirs() // 生成多层目录 即使已存在也不会报错
    for (iName in fileNames.indices) {
        val fileName = fileNames[iName]
        val dstFilePath = dstDir + File.separator + fileName
        // A file that already exists is kept untouched and counts as success even if it differs
        // from the asset, so updating a model requires deleting the old copy first.
        if (!TextUtils.isEmpty(dstFilePath) && File(dstFilePath).exists()) { // 已存在
            dstPaths[iName] = dstFilePath
        } else {
            val assetPath = dirInAsset + File.separator + fileName
            try {
                context.assets.open(assetPath).use { `is` ->
                    FileOutputStream(dstFilePath).use { fos ->
                        copyStream(`is`, fos)
                        // Set only after copyStream finishes without throwing.
                        dstPaths[iName] = dstFilePath
                    }
                }
            } catch (e1: IOException) {
                // The partial file is deleted so a later run copies it again instead of treating
                // it as already present.
                dstPaths[iName] = null
                File(dstFilePath).delete()
                e1.printStackTrace()
            }
        }
    }

    // 判断拷贝是否成功
    var nSuccess = 0
    // For example, with four names and one failed copy, nSuccess is 3 and null is returned,
    // although the other three files stay on disk.
    for (path in dstPaths) {
        if (!TextUtils.isEmpty(path)) {
            nSuccess++
        }
    }
    if (nSuccess != fileNames.size) { // 完全成功才返回数组
        return null
    }
    return dstPaths
}

/**
 * Builds absolute paths without checking that they exist, and returns null for an unknown key. The
 * key differs from the folder name, for example "vn2Hair" reads from "vn2_hair".
 */
fun getModelFilePaths(context: Context, modelType: String): Array<String>? {

    return when (modelType) {
        "vn2Portrait" -> {
            val dstDir = getModelDir(context.applicationContext, "vn2_portrait") + File.separator
            arrayOf("segment_portrait_picture.vnmod", "segment_portrait_picture.vncfg", "segment_portrait_picture_process_config.json")
                    .map { filename -> dstDir + filename }.toTypedArray()
        }
        "vn2Comic" -> {
            val dstDir = getModelDir(context.applicationContext, "vn2_comic") + File.separator
            arrayOf("stylize_comic.vnmod", "stylize_comic.vncfg", "stylize_comic_proceess_config.json")
                    .map { filename -> dstDir + filename }.toTypedArray()
        }
        "vn2Cartoon" -> {
            val dstDir = getModelDir(context.applicationContext, "vn2_cartoon") + File.separator
            arrayOf("stylize_cartoon.vnmod", "stylize_cartoon.vncfg", "stylize_cartoon_proceess_config.json")
                    .map { filename -> dstDir + filename }.toTypedArray()
        }
        "vn2Face" -> {
            val dstDir = getModelDir(context.applicationContext, "vn2_face") + File.separator
            // Face returns four paths, two model and config pairs, while every other type returns
            // three; the brackets are part of the asset names and must match exactly.
            arrayOf("dlface_detection_mobile[1.0.1].vnmod", "dlface_detection_mobile[1.0.1].vncfg", "dlface_104pts[1.0.0]_278pts[1.0.8].vnmods", "dlface_104pts[1.0.0]_278pts[1.0.8].vncfgs")
                    .map { filename -> dstDir + filename }.toTypedArray()
        }
        "vn2Hair" -> {
            val dstDir = getModelDir(context.applicationContext, "vn2_hair") + File.separator
            arrayOf("hair_segment.vnmod", "hair_segment.vncfg", "hair_segment_process_config.json")
                    .map { filename -> dstDir + filename }.toTypedArray()
        }
        "vn2Head" -> {
            val dstDir = getModelDir(context.applicationContext, "vn2_head") + File.separator
            arrayOf("head_segment_v3.vnmod", "head_segment_v3.vncfg", "headseg_v3_process_config.json")
                    .map { filename -> dstDir + filename }.toTypedArray()
        }
        "vn2Clothes" -> {
            val dstDir = getModelDir(context.applicationContext, "vn2_clothes") + File.separator
            arrayOf("clothes_segment.vnmod", "clothes_segment.vncfg", "clothes_segment_process_config.json")
                    .map { filename -> dstDir + filename }.toTypedArray()
        }
        else -> null
    }
}

/**
 * Joins filesDir and subDirName, for example filesDir/vn2_face; it never actually returns null and
 * does not create the directory.
 */
fun getModelDir(context: Context, subDirName: String): String? =
        context.filesDir.toString() + File.separator + subDirName
}
