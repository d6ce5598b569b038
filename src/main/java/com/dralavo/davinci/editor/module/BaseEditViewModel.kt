/*
 * Base editor ViewModel that holds the Application and a material API service built once per
 * instance through NetApiCreator. Because the service and its interface are private, subclasses
 * reach it only through loadCuteList. That method runs the paged GET on the IO dispatcher and
 * turns failures into an error response or null instead of throwing.
 */
package com.dralavo.davinci.editor.module

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dralavo.davinci.editor.pojo.MaterialList
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.Rsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.klog.api.KLog

open class BaseEditViewModel(context: Application) : AndroidViewModel(context) {

    val appContext: Application = context

    /**
     * 素材列表请求
     */
    private val materialApi = NetApiCreator.createService(MaterialApi::class.java)

    /**
     * 图片抠图列表的接口定义
     */
    private interface MaterialApi {
        /**
         * 获取图片列表
         * @param page 页
         * @param num 分页数量
         * @param type 匹配类型
         * @param sourceType 接口模块
         */
        @GET("/picCut/material/getMaterial")
        suspend fun fetchMaterial(
            @Query("source_type") sourceType: String,
            @Query("page") page: Int,
            @Query("num") num: Int,
            @Query("type") type: String
        ): Rsp<MaterialList>?
    }

    suspend fun loadCuteList(
        sourceType: String,
        page: Int,
        num: Int = 10,
        type: String = ""
    ): Rsp<MaterialList>? {
        return try {
            withContext(Dispatchers.IO) {
                // Any Throwable from the request is logged and replaced by a response with code
                // -925, so callers see a failure code instead of an exception.
                try {
                    materialApi.fetchMaterial(sourceType, page, num, type)
                } catch (t: Throwable) {
                    KLog.e("NetViewModel", "request error", t)
                    Rsp(-925, t.toString())
                }
            }
        } catch (e: Exception) {
            // Any other Exception escaping withContext yields null, which callers must also treat
            // as a failure.
            null
        }
    }
}
