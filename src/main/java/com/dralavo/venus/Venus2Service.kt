/*
 * Wraps on-device image models behind simple calls that turn a bitmap, or face files, into a mask,
 * a cut-out, a stylised image or face data. Every public method follows the same path. It looks up
 * the file paths for a named model set through the application context and treats a null or empty
 * list as a failure. It then hands the paths and the input to a helper and turns any exception
 * into a fallback value: false, null or a failed ProcessResult. The segmentation methods share one
 * more order of steps: get the mask, then optionally convert it to grayscale, cut the source out
 * by it and recycle the mask. The *Default variants and hasFace only delegate to other methods
 * here, and the object keeps no state besides its log tag.
 */
package com.dralavo.venus

import android.graphics.Bitmap
import android.util.Log

import com.venus.Venus2

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * The object holds no fields apart from TAG, so model paths are looked up again on every call and
 * nothing is cached between calls.
 */
object Venus2Service {
    private const val TAG = "Venus2Service"

    /**
     * 检测面部数据
     */
    fun detectFaceData2(faceFilePrefix: String?, facePointsFile: String?): Boolean {
        KLog.i(TAG, "detectFaceData invoke.")
        try {
            // Uses the same "vn2Face" model set as fetchCartoon2, fetchHead*, and getLandmarks.
            val faceModels = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Face"
            )
            if (faceModels.isNullOrEmpty()) {
                throw Exception("detectFaceData() init model failed")
            }
            // The helper's Boolean is returned as is; any exception, including the one thrown just
            // above, falls to the catch and the method returns false.
            return FaceDetectUtils.saveFaceLandmarks(faceModels, faceFilePrefix, facePointsFile)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return false
    }

    /**
     * 卡通化
     */
    fun fetchCartoon2(bitmap: Bitmap?): ProcessResult {
        KLog.i(TAG, "fetchCartoon invoke.")
        // -1 marks a model-loading failure and 0 any other failure. If the cartoon models are
        // missing, message is set first, so code stays -1. If cartoonize itself throws, message is
        // still empty, so code becomes 0.
        var code = -1
        var message = ""
        // On success the ProcessResult built by cartoonize is returned unchanged, so its code and
        // message come from that helper rather than from the locals here.
        return try {
            val faceModels = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Face"
            )
            if (faceModels.isNullOrEmpty()) {
                message = "failed to init FACE model."
                throw Exception("detectFaceData() init model failed")
            }
            // The cartoon models are looked up only after the face models pass, and both lists go
            // to cartoonize together.
            val cartoonModels = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Cartoon"
            )
            if (cartoonModels.isNullOrEmpty()) {
                message = "failed to init CARTOON model."
                throw Exception("fetchCartoon() init model failed")
            }
            Venus2Utils.cartoonize(faceModels, cartoonModels, bitmap)
        } catch (e: Exception) {
            // 模型初始化以外的异常，code 为 0
            if (message.isEmpty()) {
                code = 0
            }
            e.printStackTrace()
            // A failed result always carries a null bitmap, whatever the code.
            ProcessResult(code, message, null)
        }
    }

    /**
     * 猫狗蒙版
     */
    fun fetchDogCatMask2(bitmap: Bitmap?, cutOutByMask: Boolean): Bitmap? {
        KLog.i(TAG, "fetchDogCatMask invoke.")
        return try {
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Animal"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("fetchDogCatMask() init model failed")
            }
            // A null mask is turned into an exception so that it leaves through the same catch
            // path and the caller gets null.
            val maskBitmap = Venus2Utils.segmentCatDog(models, bitmap)
                ?: throw Exception("fetchDogCatMask() create maskBitmap failed!")

            // With cutOutByMask false the raw mask itself is returned and is not recycled here, so
            // the caller owns it.
            if (!cutOutByMask) {
                maskBitmap
            } else {
                // The mask is converted to grayscale in place before cutOutByMask uses it; the
                // same step precedes every cut-out in this object.
                Venus2Utils.toGrayscale(maskBitmap)
                Venus2Utils.cutOutByMask(bitmap, maskBitmap).also {
                    // Runs only after cutOutByMask returns, so the mask is still valid while
                    // painting; the returned bitmap is the painted one, never the recycled mask.
                    maskBitmap.recycle()
                    KLog.i(TAG, "fetchDogCatMask success.")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 衣服蒙版
     */
    fun fetchClothesDefault(bitmap: Bitmap?): Bitmap? {
        // Always asks for the cut-out, never the bare mask.
        return fetchClothes2(bitmap, true)
    }
    /**
     * 衣服蒙版
     */
    fun fetchClothes2(bitmap: Bitmap?, cutOutByMask: Boolean): Bitmap? {
        KLog.i(TAG, "fetchClothes invoke.")
        return try {
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Clothes"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("fetchClothes() init model failed")
            }

            // Same mask flow as fetchDogCatMask2; only the model key and the segmentation call
            // differ.
            val maskBitmap = Venus2Utils.segmentClothes(models, bitmap)
                ?: throw Exception("fetchClothes() create maskBitmap failed!")

            if (!cutOutByMask) {
                maskBitmap
            } else {
                Venus2Utils.toGrayscale(maskBitmap)
                Venus2Utils.cutOutByMask(bitmap, maskBitmap).also {
                    maskBitmap.recycle()
                    KLog.i(TAG, "fetchClothes success.")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 漫画化
     */
    fun fetchComic2(bitmap: Bitmap?): Bitmap? {
        KLog.i(TAG, "fetchComic invoke.")
        return try {
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Comic"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("fetchComic() init model failed")
            }
            // A null result from comicize is rethrown only to reach the catch, so the caller still
            // gets null, now with a logged stack trace.
            Venus2Utils.comicize(models, bitmap) ?: throw Exception("fetchComic() create maskBitmap failed!")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * 头发蒙版
     */
    fun fetchHairDefault(bitmap: Bitmap?): Bitmap? {
        // Always asks for the cut-out, never the bare mask.
        return fetchHair2(bitmap, true)
    }
    /**
     * 头发蒙版
     */
    fun fetchHair2(bitmap: Bitmap?, cutOutByMask: Boolean): Bitmap? {
        KLog.i(TAG, "fetchHair invoke.")
        return try {
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Hair"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("fetchHair() init model failed")
            }
            val maskBitmap = Venus2Utils.segmentHair(models, bitmap)
                ?: throw Exception("fetchHair() create maskBitmap failed!")

            if (!cutOutByMask) {
                maskBitmap
            } else {
                Venus2Utils.toGrayscale(maskBitmap)
                Venus2Utils.cutOutByMask(bitmap, maskBitmap).also {
                    maskBitmap.recycle()
                    KLog.i(TAG, "fetchHair success.")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * 头部蒙版
     */
    fun fetchHeadForAlphaMask(bitmap: Bitmap?, threshold: Int): Bitmap? {
        KLog.i(TAG, "fetchHeadForAlphaMask invoke.")
        return try {
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Head"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("fetchHead() init model failed")
            }
            // segmentHead takes both model lists, so the face paths travel alongside the head
            // paths; only the head list is checked for emptiness above.
            val faceModels = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Face"
            )
            // The mask is what gets returned; thresholdPixels runs on it with a fixed 50 and the
            // caller's threshold, and its own return value is discarded. No grayscale step or
            // cut-out happens on this path.
            Venus2Utils.segmentHead(faceModels, models, bitmap)?.also { maskBitmap ->
                Venus2Utils.thresholdPixels(maskBitmap, 50, threshold)
            } ?: throw Exception("fetchHead() create maskBitmap failed!")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * 头部蒙版
     */
    fun fetchHeadV2(bitmap: Bitmap?): Bitmap? {
        KLog.i(TAG, "fetchHeadV2 invoke.")
        return try {
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Head"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("fetchHead() init model failed")
            }

            val faceModels = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Face"
            )
            // Unlike fetchHeadForAlphaMask, this path always cuts out and has no flag to return
            // the bare mask.
            val maskBitmap = Venus2Utils.segmentHead(faceModels, models, bitmap)
                ?: throw Exception("fetchHead() create maskBitmap failed!")
            Venus2Utils.toGrayscale(maskBitmap)
            Venus2Utils.cutOutByMask(bitmap, maskBitmap).also {
                maskBitmap.recycle()
                KLog.i(TAG, "fetchHead success.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 人像蒙版
     */
    fun fetchSegmentMask(bitmap: Bitmap?, cutOutByMask: Boolean): Bitmap? {
        KLog.i(TAG, "fetchSegmentMask invoke.")
        return try {
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Portrait"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("removeBackgroundWithMask() init model failed")
            }
            // Uses the same "vn2Portrait" models and segmentation call as removeBackground2, so
            // with cutOutByMask true both follow the same steps.
            val maskBitmap = Venus2Utils.segmentPortrait(models, bitmap)
                ?: throw Exception("removeBackgroundWithMask() create maskBitmap failed!")
            if (!cutOutByMask) {
                maskBitmap
            } else {
                Venus2Utils.toGrayscale(maskBitmap)
                Venus2Utils.cutOutByMask(bitmap, maskBitmap)
                    .also { maskBitmap.recycle(); KLog.i(TAG, "fetchSegmentMask success.") }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * 天空蒙版
     */
    fun fetchSkyDefault(bitmap: Bitmap?): Bitmap? {
        // Always asks for the cut-out, never the bare mask.
        return fetchSky2(bitmap, true)
    }
    /**
     * 天空蒙版
     */
    fun fetchSky2(bitmap: Bitmap?, cutOutByMask: Boolean): Bitmap? {
        KLog.i(TAG, "fetchSky invoke.")
        return try{
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Sky"
            )
            if (models.isNullOrEmpty()) {
                throw Exception("fetchSky() init model failed")
            }
            val maskBitmap = Venus2Utils.segmentSky(models, bitmap)
                ?: throw Exception("fetchSky() create maskBitmap failed!")

            if (!cutOutByMask) {
                maskBitmap
            } else {
                Venus2Utils.toGrayscale(maskBitmap)
                Venus2Utils.cutOutByMask(bitmap, maskBitmap).also {
                    maskBitmap.recycle()
                    KLog.i(TAG, "fetchSky success.")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 分析人脸
     */
    fun getLandmarks(bitmap: Bitmap?): Venus2.VN2_FaceFrameDataArr? {
        KLog.i(TAG, "getLandmarks invoke.")
        return try {
            val faceModels = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Face"
            )
            if (faceModels.isNullOrEmpty()) {
                throw Exception("detectFaceData() init model failed")
            }
            // Whatever detectFaces returns, null included, goes straight to the caller; only
            // exceptions are mapped to null here.
            FaceDetectUtils.detectFaces(faceModels, bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * 是否有人脸
     */
    fun hasFace(bitmap: Bitmap?): Boolean {
        // The return inside also exits hasFace itself. For example, facesNum 0 gives false and
        // facesNum 2 gives true. A null from getLandmarks, whether from a failure or no data,
        // skips the block and gives false.
        getLandmarks(bitmap)?.also {
            return it.facesNum > 0
        }
        return false
    }

    /**
     * 去除背景
     */
    fun removeBackground2(bitmap: Bitmap?): Bitmap? {
        KLog.i(TAG, "removeBackground invoke.")
        return try {
            // The numbered Log.d calls only mark how far the method got before a failure; they
            // play no part in the result.
            Log.d(TAG, "removeBackground: 1111")
            val models = ModelAssetUtils.getModelFilePaths(
                RuntimeInfo.getSAppContext().applicationContext,
                "vn2Portrait"
            )
            Log.d(TAG, "removeBackground: 2222")
            if (models.isNullOrEmpty()) {
                throw Exception("removeBackground() init model failed")
            }
            Log.d(TAG, "removeBackground: 5555")
            // Declared non-null, so a null mask from segmentPortrait fails here with an exception
            // instead of reaching toGrayscale, and the caller gets null.
            val maskBitmap: Bitmap = Venus2Utils.segmentPortrait(models, bitmap)
            Log.d(TAG, "removeBackground: 666")
            Log.d(TAG, "removeBackground: 7777")
            Venus2Utils.toGrayscale(maskBitmap)
            Log.d(TAG, "removeBackground: 888")
            // The source bitmap is passed as given, so a null input reaches both segmentPortrait
            // and cutOutByMask, and any exception there ends in the catch and a null result.
            val result = Venus2Utils.cutOutByMask(bitmap, maskBitmap)
            // The mask is recycled only after cutOutByMask has produced the result, since the
            // result is drawn from it; if anything before this throws, the mask is not recycled.
            maskBitmap.recycle()
            Log.d(TAG, "removeBackground: 999")
            KLog.i(TAG, "removeBackground success.")
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    class ProcessResult @JvmOverloads constructor(val code: Int, val msg: String, val bitmap: Bitmap? = null){
        companion object
    }
}
