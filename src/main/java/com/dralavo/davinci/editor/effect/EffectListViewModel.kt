/*
 * Fetches one page of effect materials through a Retrofit service and publishes the outcome to
 * resultLiveData. Observers get the response only when its code is 0 and its data is non-null; any
 * failure, including a thrown request error, is posted as null. Requests run in viewModelScope, so
 * they stop when the ViewModel is cleared.
 */
package com.dralavo.davinci.editor.effect

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.editor.pojo.MaterialList
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.Rsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.klog.api.KLog

class EffectListViewModel(context: Application) : AndroidViewModel(context) {

    val resultLiveData = MutableLiveData<Rsp<MaterialList>>()

    private val api: MaterialApi = NetApiCreator.createService(MaterialApi::class.java)

    fun loadEffectList(
        sourceType: String,
        page: Int,
        num: Int,
        type: String
    ) {
        // The coroutine runs on IO, so results are delivered with postValue rather than setValue.
        viewModelScope.launch(context = Dispatchers.IO) {
            val res = try {
                withContext(Dispatchers.IO) {
                    // Request failures become Rsp(-925, message). That code is not 0, so the check
                    // below turns them into a null post.
                    try {
                        api.fetchMaterial(sourceType, page, num, type)
                    } catch (e: Throwable) {
                        KLog.e("NetViewModel", "request error", e)
                        Rsp<MaterialList>(-925, e.toString())
                    }
                }
            } catch (e: Exception) {
                // Any exception escaping withContext itself also ends as a null result.
                null
            }

            if (res?.data != null && res.code == 0) {
                resultLiveData.postValue(res)
            } else {
                resultLiveData.postValue(null)
            }
        }
    }

    /**
     * 获取特效列表
     */
    interface MaterialApi {
        /**
         * The four arguments map one-to-one onto the query parameters source_type, page, num and
         * type.
         */
        @GET("/picCut/material/getMaterial")
        suspend fun fetchMaterial(
            @Query("source_type") sourceType: String,
            @Query("page") page: Int,
            @Query("num") num: Int,
            @Query("type") type: String
        ): Rsp<MaterialList>
    }
}
