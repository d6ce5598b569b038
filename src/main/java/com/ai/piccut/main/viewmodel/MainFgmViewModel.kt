/*
 * Fetches one page of picture materials from a REST endpoint and publishes it through LiveData,
 * and separately starts loading an interstitial ad. getMaterialList runs the Retrofit call from
 * createService on an IO coroutine and turns any thrown error into a failed Rsp. It then posts
 * either the data or null to materialList. showInterstitialAd looks up an ad id and hands the
 * caller's listener to the ad service's load call.
 */
package com.ai.piccut.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ad.AdIdManager
import com.dralavo.davinci.editor.pojo.MaterialList
import com.fenlatra.net.NetViewModel
import com.fenlatra.net.Rsp
import adcore.AdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import adcallback.AdCallback
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.klog.api.KLog

class MainFgmViewModel : NetViewModel() {

    /**
     * Receives null after any failed request, so observers must handle null as the failure signal.
     */
    val materialList = MutableLiveData<MaterialList>()
    private val api = createService(MaterialService::class.java)

    interface MaterialService {
        @GET("/picCut/material/getMaterial")
        suspend fun fetchMaterial(
            @Query("source_type") sourceType: String,
            @Query("page") page: Int,
            @Query("num") num: Int,
            @Query("type") type: String
        ): Rsp<MaterialList>
    }

    fun getMaterialList(sourceType: String, page: Int, num: Int = 10, type: String = "") {
        viewModelScope.launch(Dispatchers.IO) {
            val rsp = try {
                withContext(Dispatchers.IO) {
                    try {
                        api.fetchMaterial(sourceType, page, num, type)
                    } catch (e: Throwable) {
                        KLog.e("NetViewModel", "request error", e)
                        // The error is turned into a normal response carrying code -925 and the
                        // exception text, so the check below posts null instead of the coroutine
                        // crashing.
                        Rsp<MaterialList>(-925, e.toString())
                    }
                }
            } catch (e: Exception) {
                null
            }
            // For example, code 0 with data posts that data, while code -925 or any other code
            // posts null.
            if (rsp?.data != null && rsp.code == 0) {
                materialList.postValue(rsp.data)
            } else {
                materialList.postValue(null)
            }
        }
    }

    /**
     * 展示广告
     */
    fun showInterstitialAd(interstitialAdListener: AdCallback) {
        // With no ad ids or no id set, the method returns without loading, and the listener is
        // never called.
        val interstitialAdId = AdIdManager.getAdIds()?.selectImageInterstitialAdId ?: run {
            return
        }
        val adService = AdManager.getInstance().getAdService()
        // A null ad service or interstitial service skips loading silently.
        adService?.interstitialAdService()
            ?.load(interstitialAdId, interstitialAdListener)
    }
}
