/*
 * Fetches one page of materials through a Retrofit suspend API on the IO dispatcher and posts it
 * to LiveData. The response is posted only when its code is 0 and its data is non-null; any other
 * outcome posts null.
 */
package com.dralavo.davinci.editor.template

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

class TemplateListViewModel(context: Application) : AndroidViewModel(context) {
    private val api = NetApiCreator.createService(TemplateApi::class.java)
    val materialLiveData = MutableLiveData<Rsp<MaterialList>>()

    fun loadTemplateList(sourceType: String, page: Int, num: Int, type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val rsp: Rsp<MaterialList>? = try {
                withContext(Dispatchers.IO) {
                    // Any request failure is logged and turned into a response with code -925 and
                    // the error text. Because that code is not 0, a null is posted for it.
                    runCatching {
                        api.fetchMaterials(sourceType, page, num, type)
                    }.getOrElse {
                        KLog.e("NetViewModel", "request error", it)
                        Rsp(-925, it.toString())
                    }
                }
            } catch (e: Exception) {
                // The outer catch maps anything else that escapes to null, which also ends in null
                // being posted.
                null
            }
            // Observers must handle null, because null stands for every failure and empty case.
            if (rsp?.data != null && rsp?.code == 0) {
                materialLiveData.postValue(rsp)
            } else {
                materialLiveData.postValue(null)
            }
        }
    }

    interface TemplateApi {
        /**
         * The four arguments are sent as the source_type, page, num and type query parameters.
         */
        @GET("/picCut/material/getMaterial")
        suspend fun fetchMaterials(
            @Query("source_type") sourceType: String,
            @Query("page") page: Int,
            @Query("num") num: Int,
            @Query("type") type: String
        ): Rsp<MaterialList>
    }
}
