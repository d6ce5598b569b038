/*
 * Fetches the material category tree from the server and publishes it to observers through
 * categoryResult. loadCategory runs the request on an IO coroutine and turns any thrown failure
 * into a response with code -925, so observers receive a response object instead of an exception.
 * getCategoryCells then picks one source type's cells out of that published response.
 * updateLoadingState writes loading directly, so it must be called on the main thread.
 */
package com.dralavo.davinci.editor.module

import android.app.Application

import androidx.collection.ArrayMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dralavo.davinci.editor.pojo.CategoryCell
import com.dralavo.davinci.editor.pojo.CategoryData
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.Rsp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.http.GET

import tv.athena.klog.api.KLog

class CuteViewModel(context: Application) : AndroidViewModel(context) {
  /**
   * Built once per view model through createApi, so every loadCategory call reuses the same
   * service instance.
   */
  private val api: CategoryApi = createApi(CategoryApi::class.java)
  val selectedMap: ArrayMap<String, Boolean> = ArrayMap()
  val loading = MutableLiveData(false)
  var from: String? = null
  val firstLoad: MutableLiveData<Boolean> = MutableLiveData(true)
  val categoryResult = MutableLiveData<Rsp<CategoryData>?>()

  companion object

  fun <T : Any> createApi(clazz: Class<T>): T {
    return NetApiCreator.createService(clazz)
  }

  /**
   * 获取分类
   */
  fun loadCategory() {
    viewModelScope.launch(Dispatchers.IO) {
      var rsp: Rsp<CategoryData>? = null
      try {
        rsp = withContext(Dispatchers.IO) {
          try {
            api.fetchCategories()
          } catch (t: Throwable) {
            KLog.e("NetViewModel", "request error", t)
            Rsp<CategoryData>(-925, t.toString())
          }
        }
      } catch (e: Exception) {
      }
      KLog.d("CuteViewModel", "loadCategory code: ${rsp?.code}, msg: ${rsp?.msg}, size ${rsp?.data?.list?.size}")
      // postValue is used because this coroutine runs on an IO thread; observers receive the value
      // later on the main thread.
      categoryResult.postValue(rsp)
    }
  }

  fun getCategoryCells(sourceType: String, rsp: Rsp<CategoryData>?): List<CategoryCell>? {
    // Returns the cates of the first list entry whose sourceType matches, for example "Sticker";
    // null when rsp, data or list is null or no entry matches.
    return rsp?.data?.list?.find { it.sourceType == sourceType }?.cates
  }

  interface CategoryApi {
    @GET("/picCut/material/getMaterialCate")
    suspend fun fetchCategories(): Rsp<CategoryData>?
  }

  fun updateLoadingState(isLoading: Boolean, from: String) {
    // Uses setValue, so a call from a background thread throws; from keeps the caller's tag next
    // to the new state.
    loading.value = isLoading
    this.from = from
  }
}
