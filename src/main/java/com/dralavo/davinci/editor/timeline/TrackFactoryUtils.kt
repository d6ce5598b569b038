/*
 * Helpers that prepare a timeline track's effect. They load the track's UI configuration, create
 * its EffectWrapper with start and end keyframes placed from the configured center point, copy
 * width and aspect into the configuration, and push the texture size into the effect's "ofParam"
 * map. Face data flows from the configured file names, to paths under trackDir, to a decoded
 * bitmap, through the Venus processor, and ends in setFaceFrameDataArray on the SkyEffect.
 */
package com.dralavo.davinci.editor.timeline

import android.graphics.BitmapFactory
import android.text.TextUtils
import app.media.recycleBitmap
import com.google.gson.internal.LinkedTreeMap
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.entity.TextInfo
import com.venus.Venus
import com.venus.Venus2
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyEffect
import app.jalvevan.StatsManager
import effect.data.OFEffectInfo
import java.io.File
import tv.athena.klog.api.KLog

/**
 * Collects faceDetectFile first, then each entry of faceDetectFiles, each prefixed with trackDir
 * and a separator. The list stays null when neither is set. For example, "a.png" plus ["b.png"]
 * gives two paths, which applyFaceFrameData only logs and does not apply.
 */
fun addFaceFrameData(conf: UIInfoConf?, track: TrackInfo, effect: SkyEffect?) {
    if (conf != null) {
        val faceDetectFile = conf.faceDetectFile
        val faceDetectFiles = conf.faceDetectFiles
        var faceTargetList: ArrayList<String>? = null
        if (faceDetectFile != null) {
            val _list = faceTargetList ?: ArrayList<String>()
            faceTargetList = _list
            _list.add(track.trackDir + File.separator + faceDetectFile)
        }
        if (faceDetectFiles != null && faceDetectFiles.isNotEmpty()) {
            val _list = faceTargetList ?: ArrayList()
            faceTargetList = _list
            for (faceFile in faceDetectFiles) {
                _list.add(track.trackDir + File.separator + faceFile)
            }
        }

        // 获取数据设置人脸检测数据
        KLog.w(
            "TrackFactoryUtils",
            "addFaceFrameDataToFilter  faceTargetList size ${faceTargetList?.size}"
        )
        if (faceTargetList.isNullOrEmpty().not() && effect != null) {
            applyFaceFrameData(effect, faceTargetList)
        }
    }
}

/**
 * Applies face data only when exactly one image path is given; an empty list returns early and two
 * or more paths are only logged.
 */
fun applyFaceFrameData(effect: SkyEffect?, faceDetectList: List<String>?) {
    if (effect == null) {
        return
    }
    KLog.w("TrackFactoryUtils", "faceDetectList size ${faceDetectList?.size}")
    if (faceDetectList.isNullOrEmpty()) {
        return
    }

    // The empty case has already returned, so this branch means exactly one path.
    if (faceDetectList.size <= 1) {
        // 当前只支持单张图片目标
        val faceFrameData = faceDetectList[0]
        val venusFaceData = getFaceFrameData(faceFrameData)
        if (venusFaceData != null) {
            effect?.ofWrapper?.setFaceFrameDataArray(venusFaceData)
        }
    } else {
        KLog.w("TrackFactoryUtils", "reloadFilter() 暂不支持多张图片的人脸数据传递")
    }
}

/**
 * Returns null when the file does not decode, when the processor is missing or returns null, or
 * when any exception is thrown. Otherwise it returns the detection result, converted first when it
 * is not already a Venus.VN_FaceFrameDataArr.
 */
fun getFaceFrameData(filepath: String): Venus.VN_FaceFrameDataArr? {
    try {
        val bmp = BitmapFactory.decodeFile(filepath)
        if (bmp != null) {
            val result: Any? = StatsManager.getInstance().getVenusProcessor()?.detectFaceFrames(bmp)
            if (result is Venus.VN_FaceFrameDataArr) {
                recycleBitmap(bmp)
                return result
            }

            result ?: run {
                KLog.e(
                    "TrackFactoryUtils",
                    "getFaceData, getLandmarks() result is not VN_FaceFrameDataArr"
                )
                recycleBitmap(bmp)
                return null
            }
            // Any non-null result that is not the Venus type is treated as Venus2 data and
            // converted. A failing cast is caught below and yields null.
            val facePoint2 = convertFaceFrameData(result as Venus2.VN2_FaceFrameDataArr)
            recycleBitmap(bmp)
            return facePoint2
        }
    } catch (e: Exception) {
        KLog.e("TrackFactoryUtils", "getFaceData failed.", e)
    }
    return null
}

/**
 * Never returns null. It tries the file at trackDir + uiInfoPath first, then the wrapper's uiInfo,
 * then a new default UIInfoConf. A parse exception falls through to those fallbacks.
 */
fun loadUiInfoConf(track: TrackInfo): UIInfoConf {
    var conf: UIInfoConf?
    if (!TextUtils.isEmpty(track.uiInfoPath)) {
        try {
            conf = UIInfoConf.fromFile(File(track.trackDir + track.uiInfoPath))
        } catch (ex: Exception) {
            ex.printStackTrace()
            conf = null
        }
    } else {
        conf = null
    }

    if (conf == null) {
        conf = track.effectWrapper?.uiInfo ?: UIInfoConf()
    }

    return conf
}

/**
 * Runs only once per track: an existing effectWrapper is left untouched, so later changes to conf
 * or textInfo are not applied here.
 */
fun initEffectWrapper(
    track: TrackInfo,
    conf: UIInfoConf?,
    textInfo: TextInfo?
) {
    if (track.effectWrapper == null) {
        val videoWidth = TimelineSession.getVideoSize().width
        val videoHeight = TimelineSession.getVideoSize().height
        track.effectWrapper = EffectWrapper().apply {
            this.textInfo = textInfo
            this.layerIndex = track.trackType

            // 设置位置信息
            val pxVideoWidth = videoWidth.toDouble()
            val pxVideoHeight = videoHeight.toDouble()

            // centerPointX and centerPointY are fractions of the video size and default to 0.5.
            // For a 720x1280 video with centerPointX 0.25, translateX is 180 and translateY is
            // 640.
            startKeyframe = EffectWrapper.EffectPosition().apply {
                translateX = (pxVideoWidth * (conf?.centerPointX ?: 0.5)).toFloat()
                translateY = (pxVideoHeight * (conf?.centerPointY ?: 0.5)).toFloat()
                rotation = 0.0F
                scale = 1.0F
            }
            endKeyframe = EffectWrapper.EffectPosition().apply {
                translateX = (pxVideoWidth * (conf?.centerPointX ?: 0.5)).toFloat()
                translateY = (pxVideoHeight * (conf?.centerPointY ?: 0.5)).toFloat()
                rotation = 0.0F
                scale = 1.0F
            }

            // 关联特效信息
            val fileInfo =
                OFEffectInfo.load(File(track.buildEffectPath()))
            // When the effect file cannot be read, effectInfo keeps the EffectWrapper default.
            if (fileInfo != null) {
                this.effectInfo = fileInfo
            }
            if (track.trackType == 1
                || track.trackType == 3
            ) {
                // 反射画幅默认隐藏
                startKeyframe?.visible = false
            }
        }
    }
}

/**
 * Does nothing when conf is null. Track types other than 1, 2 and 3 only get their width updated.
 */
fun syncConfAspect(conf: UIInfoConf?, track: TrackInfo) {
    conf?.width = track.resWidth.toDouble()
    when (track.trackType) {
        1, 2 -> {
            conf?.aspect = 1.0
        }
        3 -> {
            // Guards against division by zero. For example, 1920x1080 gives an aspect of about
            // 1.778; a height of 0 keeps the previous aspect.
            if (track.resHeight > 0) {
                conf?.aspect = track.resWidth.toDouble() / track.resHeight
            }
        }
    }
}

/**
 * Reuses the effect's existing "ofParam" map or starts an empty one, then sets the wrapper's
 * texture width and height keys to the track resolution. Keys the wrapper does not supply are
 * skipped. With a null effect the map is built but never applied.
 */
fun updateEffectParams(track: TrackInfo, effect: SkyEffect?) {
    val params = effect?.params ?: HashMap<String, Any?>()
    val ofParam = params["ofParam"] as LinkedTreeMap<String, Any?>? ?: LinkedTreeMap<String, Any?>()
    track.effectWrapper?.textureWidthKey()?.let {
        ofParam[it] = track.resWidth
    }
    track.effectWrapper?.textureHeightKey()?.let {
        ofParam[it] = track.resHeight
    }
    params["ofParam"] = ofParam
    effect?.updateParams(params)
}

/**
 * Copies each face field by field. faceCount is taken from facesNum, while the number of items
 * comes from the length of facesArr.
 */
fun convertFaceFrameData(venus2Data: Venus2.VN2_FaceFrameDataArr): Venus.VN_FaceFrameDataArr {
    val facePointData = Venus.VN_FaceFrameDataArr()
    facePointData.faceCount = venus2Data.facesNum
    val length = venus2Data.facesArr.size

    facePointData.faceItemArr = Array(length) { index ->
        Venus.VN_FaceFrameData().apply {
            this.facePoints = venus2Data.facesArr[index].faceLandmarks
            this.faceScores = venus2Data.facesArr[index].faceLandmarkScores
            this.faceRect = venus2Data.facesArr[index].faceRect
            this.faceLandmarksNum = venus2Data.facesArr[index].faceLandmarksNum
            this.scores = venus2Data.facesArr[index].faceScore
            this.closeLeftEye = venus2Data.facesArr[index].closeLeftEye
            this.closeRightEye = venus2Data.facesArr[index].closeRightEye
            this.blinkLeftEye = venus2Data.facesArr[index].blinkLeftEye
            this.blinkRightEye = venus2Data.facesArr[index].blinkRightEye
            this.openMouth = venus2Data.facesArr[index].openMouth
            this.shakeHead = venus2Data.facesArr[index].shakeHead
            this.nodHead = venus2Data.facesArr[index].nodHead
            this.openCloseMouth = venus2Data.facesArr[index].openCloseMouth
            this.smileScore = venus2Data.facesArr[index].smileScore
            this.faceYaw = venus2Data.facesArr[index].faceYaw
        }
    }

    return facePointData
}
