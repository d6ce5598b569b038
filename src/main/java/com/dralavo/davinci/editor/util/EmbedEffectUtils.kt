/*
 * Reads and edits an effect's JSON description in place, working on its filter_list array. Most
 * methods first find the filter whose ext_data.luaScriptName is piccutsegmentation.oflua, then
 * read or write its paramenum.SegmentMode, the resName of paramres.RenderFile or
 * paramres.SegmentMask, or its paramresarr resource lists. setUserImage instead targets the first
 * filter that carries paramres.UserImage. Public entry points log and do nothing, or return 0 or
 * null, when filter_list or the target filter is missing. The mode, render file, mask and user
 * image setters only update objects that already exist and never create missing paramenum or
 * paramres entries.
 */
package com.dralavo.davinci.editor.util

import com.google.gson.GsonBuilder
import paramres.ParamResArr
import paramres.ResourceList
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.klog.api.KLog

class EmbedEffectUtils {
    /**
     * All helpers live in the companion object and keep no state, so they are called on the class
     * and work only through the JSON passed in.
     */
    companion object {
        // 内嵌特效修改参数工具方法

        // ========================================================================================
        //    filter_list->[ext_data->luaScriptName]->piccutsegmentation.oflua  : segmentLuaIndex
        //        paramenum->SegmentMode
        //        paramres->RenderFile
        //                 ->SegmentMask
        //        paramresarr
        private fun findSegmentLuaIndex(filterArr: JSONArray?): Int {
            // Returns the first matching index, so any later segmentation filter is never reached;
            // a null or empty array, or no match, gives -1, which every caller checks before
            // indexing.
            if (filterArr != null && filterArr.length() > 0) {
                val length = filterArr.length()
                for (index in 0 until length) {
                    val obj = filterArr.optJSONObject(index)
                    // Entries that are not objects, or that lack ext_data or luaScriptName, are
                    // skipped.
                    val luaName = obj?.optJSONObject("ext_data")?.optString("luaScriptName")
                    if (luaName == "piccutsegmentation.oflua") {
                        return index
                    }
                }
            }
            return -1
        }

        /**
         * Returns 0 when filter_list, the segmentation filter or its paramenum is missing, so a
         * stored mode of 0 cannot be told apart from a missing one.
         */
        fun getSegmentModeFromEffect(effectJsonObj: JSONObject): Int {
            val filterArr = effectJsonObj.optJSONArray("filter_list")
            if (filterArr == null) {
                KLog.i("EmbedEffectUtils", "filter_list error")
                return 0
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "segmentLuaIndex fail")
                return 0
            }
            return getSegmentModeAt(filterArr, segmentLuaIndex)
        }

        //paramenum不一定存在  默认为0
        private fun getSegmentModeAt(filterArr: JSONArray, segmentLuaIndex: Int): Int {
            val paramenum = filterArr.optJSONObject(segmentLuaIndex)?.optJSONObject("paramenum")
            return paramenum?.optInt("SegmentMode", 0) ?: 0
        }

        /**
         * Returns null when filter_list, the segmentation filter, paramres or RenderFile is
         * missing; if RenderFile exists without resName, org.json's optString gives an empty
         * string instead of null.
         */
        fun getRenderFile(effectJsonObj: JSONObject): String? {
            val filterArr = effectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "getRenderFile filter_list error")
                return null
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "getRenderFile segmentLuaIndex fail")
                return null
            }
            val paramres =
                filterArr.optJSONObject(segmentLuaIndex)?.optJSONObject("paramres")
            val renderFileIndex = paramres?.optJSONObject("RenderFile")
            return renderFileIndex?.optString("resName")
        }


        /**
         * Public and unchecked: an out-of-range index makes optJSONObject return null, so nothing
         * is written, and a missing paramenum is not created, so the mode is only set on effects
         * that already declare one.
         */
        fun setSegmentModeAt(filterArr: JSONArray, segmentLuaIndex: Int, segmentMode: Int) {
            val obj = filterArr.optJSONObject(segmentLuaIndex)
            val paramenum = obj?.optJSONObject("paramenum")
            paramenum?.put("SegmentMode", segmentMode)
            filterArr.optJSONObject(segmentLuaIndex)?.put("paramenum", paramenum)
        }

        /**
         * 设置分割模式
         */
        fun setSegmentMode(effectJsonObj: JSONObject, segmentMode: Int) {
            val filterArr = effectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "filter_list error")
                return
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "segmentLuaIndex fail")
                return
            }
            setSegmentModeAt(filterArr, segmentLuaIndex, segmentMode)
        }

        /**
         * Only resName of an existing RenderFile entry changes; the other fields of RenderFile are
         * kept.
         */
        fun setRenderFilePath(effectJsonObj: JSONObject, renderFileRelativePath: String) {
            val filterArr = effectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "filter_list error")
                return
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "segmentLuaIndex fail")
                return
            }
            setRenderFileAt(filterArr, segmentLuaIndex, renderFileRelativePath)
        }

        private fun setRenderFileAt(
            filterArr: JSONArray,
            segmentLuaIndex: Int,
            renderFileRelativePath: String
        ) {
            KLog.i("EmbedEffectUtils", "setRenderFile renderFilePath $renderFileRelativePath")
            val paramres = filterArr.optJSONObject(segmentLuaIndex)?.optJSONObject("paramres")
            val renderFile = paramres?.optJSONObject("RenderFile")
            // Changing renderFile already changes the tree held by effectJsonObj; the puts below
            // store the same objects back under their keys.
            renderFile?.put("resName", renderFileRelativePath)
            paramres?.put("RenderFile", renderFile)
            filterArr.optJSONObject(segmentLuaIndex)?.put("paramres", paramres)
        }

        /**
         * Same lookup as setRenderFilePath, but it writes SegmentMask.resName; the path is stored
         * as given, with no check that the file exists.
         */
        fun setSegmentMaskPath(effectJsonObj: JSONObject, maskRelativePath: String) {
            val filterArr = effectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "filter_list error")
                return
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "segmentLuaIndex fail")
                return
            }
            setSegmentMaskAt(filterArr, segmentLuaIndex, maskRelativePath)
        }

        private fun setSegmentMaskAt(
            filterArr: JSONArray,
            segmentLuaIndex: Int,
            videoMaterialPath: String
        ) {
            val paramres = filterArr.optJSONObject(segmentLuaIndex)?.optJSONObject("paramres")
            val segmentMask = paramres?.optJSONObject("SegmentMask")
            segmentMask?.put("resName", videoMaterialPath)
            paramres?.put("SegmentMask", segmentMask)
            filterArr.optJSONObject(segmentLuaIndex)?.put("paramres", paramres)
        }

        /**
         * Replaces the whole paramresarr object with the caller's one, dropping any resource lists
         * added before through addEmbedResource.
         */
        fun resetEmbedParamRes(bgEffectJsonObj: JSONObject, paramResArr: JSONObject) {
            val filterArr = bgEffectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "resetEmbedParamResArr filter_list error")
                return
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "resetEmbedParamResArr segmentLuaIndex fail")
                return
            }
            filterArr.optJSONObject(segmentLuaIndex)?.put("paramresarr", paramResArr)
        }

        /**
         * Returns the segmentation filter's paramresarr, or null when it, the filter or
         * filter_list is missing.
         */
        fun getEmbedParamRes(bgEffectJsonObj: JSONObject): JSONObject? {
            val filterArr = bgEffectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "getEmbedParamResArr filter_list error")
                return null
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "getEmbedParamResArr segmentLuaIndex fail")
                return null
            }
            return filterArr.optJSONObject(segmentLuaIndex)?.optJSONObject("paramresarr")
        }

        /**
         * Adds one video or picture file to the segmentation filter's paramresarr, creating
         * paramresarr and the chosen list when they are absent.
         */
        fun addEmbedResource(
            bgEffectJsonObj: JSONObject,
            embedRelativePath: String,
            isPic: Boolean
        ) {
            val filterArr = bgEffectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "filter_list error")
                return
            }
            val segmentLuaIndex = findSegmentLuaIndex(filterArr)
            if (segmentLuaIndex < 0) {
                KLog.i("EmbedEffectUtils", "segmentLuaIndex fail")
                return
            }
            addEmbedFile(filterArr, segmentLuaIndex, embedRelativePath, isPic)
        }

        private fun addEmbedFile(
            filterArr: JSONArray,
            segmentLuaIndex: Int,
            embedRelativePath: String,
            isPic: Boolean
        ) {
            // If paramresarr is missing, an empty object is parsed instead and filled in below.
            val paramresarr =filterArr.optJSONObject(segmentLuaIndex)?.optJSONObject("paramresarr")
            // Round-trips paramresarr through Gson into ParamResArr so the lists can be edited as
            // typed objects, then writes a new JSONObject back at the end.
            val gson = GsonBuilder().disableHtmlEscaping().create()
            val paramResarrData = gson.fromJson(paramresarr?.toString() ?: "{}", ParamResArr::class.java)
            // Collects the full list to store: existing names first, then the new path.
            val resaarName = ArrayList<String>()
            if (!isPic) {
                // With no video list yet, a new ResourceList is made holding just this path, with
                // count 1 and 8192 as its first argument.
                if (paramResarrData.getVideoRes() == null) {
                    resaarName.add(embedRelativePath)
                    paramResarrData.setVideoRes(
                        ResourceList(
                            8192,
                            resaarName.size,
                            resaarName
                        )
                    )
                } else {
                    // An existing list is copied, the path is appended only if absent, and the
                    // count is reset to the list size. Example: names [a.mp4] plus b.mp4 give
                    // [a.mp4, b.mp4] with count 2; adding a.mp4 again keeps count 1.
                    if (paramResarrData.getVideoRes()?.getResNames().isNullOrEmpty().not()) {
                        resaarName.addAll(paramResarrData.getVideoRes()!!.getResNames()!!)
                    }
                    if (!resaarName.contains(embedRelativePath)) {
                        resaarName.add(embedRelativePath)
                    }
                    paramResarrData.getVideoRes()?.setResNames(resaarName)
                    paramResarrData.getVideoRes()?.setCount(resaarName.size)
                }
            } else {
                // Picture files follow the same create-or-append rules in the separate picture
                // list.
                if (paramResarrData.getPicRes() == null) {
                    resaarName.add(embedRelativePath)
                    paramResarrData.setPicRes(
                        ResourceList(
                            8192,
                            resaarName.size,
                            resaarName
                        )
                    )
                } else {
                    if (paramResarrData.getPicRes()?.getResNames().isNullOrEmpty().not()) {
                        resaarName.addAll(paramResarrData.getPicRes()!!.getResNames()!!)
                    }
                    if (!resaarName.contains(embedRelativePath)) {
                        resaarName.add(embedRelativePath)
                    }
                    paramResarrData.getPicRes()?.setResNames(resaarName)
                    paramResarrData.getPicRes()?.setCount(resaarName.size)
                }

            }
            // Replaces paramresarr with the re-serialised object, so the change is visible through
            // bgEffectJsonObj.
            filterArr.optJSONObject(segmentLuaIndex)
                ?.put("paramresarr", JSONObject(gson.toJson(paramResarrData)))
        }


        /**
         * 设置参考图片路径
         */
        fun setUserImage(
            effectJsonObj: JSONObject,
            userImgRelativePath: String
        ) {
            val filterArr = effectJsonObj.optJSONArray("filter_list") ?: kotlin.run {
                KLog.i("EmbedEffectUtils", "filter_list error")
                return
            }
            val segmentLuaIndex = findUserImageIndex(filterArr)
            val paramres = filterArr.optJSONObject(segmentLuaIndex)?.optJSONObject("paramres")
            val userImage = paramres?.optJSONObject("UserImage")
            userImage?.put("resName", userImgRelativePath)
            paramres?.put("UserImage", userImage)
            filterArr.optJSONObject(segmentLuaIndex)?.put("paramres", paramres)
        }

        /**
         * Same scan as findSegmentLuaIndex, but keyed on the presence of paramres.UserImage;
         * non-object entries are skipped.
         */
        private fun findUserImageIndex(filterArr: JSONArray?): Int {
            if (filterArr != null && filterArr.length() > 0) {
                val length = filterArr.length()
                for (index in 0 until length) {
                    val obj = filterArr.optJSONObject(index)
                    val paramres = obj?.optJSONObject("paramres")
                    val userImage = paramres?.optJSONObject("UserImage")
                    if (userImage != null) {
                        return index
                    }
                }
            }
            return -1
        }


    }


}
