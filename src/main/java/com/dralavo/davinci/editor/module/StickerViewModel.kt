/*
 * Loads sticker materials page by page and keeps one growing list per category type. Each
 * loadSticker call returns its own status LiveData, which moves from 2 (loading) to 1 (error) or 0
 * (success, with the total page count). On success, the page's items are merged into the shared
 * per-category list that getMaterialLiveData lazily creates.
 */
package com.dralavo.davinci.editor.module

import android.app.Application

import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dralavo.davinci.editor.pojo.MaterialItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StickerViewModel(context: Application) : BaseEditViewModel(context) {
  /**
   * eachCate: s1 => (n1, n2, n3) ...
   */
  private val materialsByType = HashMap<String, MutableLiveData<ArrayList<MaterialItem>>>()
  val selectedMap = ArrayMap<String, Boolean>()

  /**
   * Creates the LiveData on first request and caches it, so UI observers and loadSticker share one
   * instance per category type.
   */
  fun getMaterialLiveData(categoryType: String): MutableLiveData<ArrayList<MaterialItem>> {
    var liveData = materialsByType[categoryType]
    if (liveData == null) {
      liveData = MutableLiveData<ArrayList<MaterialItem>>()
      materialsByType[categoryType] = liveData
    }
    return liveData
  }

  fun loadSticker(categoryType: String, page: Int): LiveData<LoadStatus> {
    val statusLiveData = MutableLiveData<LoadStatus>()
    // 2: loading, 1: error, 0: success
    statusLiveData.postValue(LoadStatus(2))
    viewModelScope.launch(Dispatchers.Main) {
      val rsp = loadCuteList("Sticker", page, type = categoryType)
      // A null response, null data or any nonzero code is treated as an error; missing code and
      // message become -1 and an empty string.
      if (rsp == null || rsp.data == null || rsp.code != 0) {
        statusLiveData.postValue(LoadStatus(1, rsp?.code ?: -1, rsp?.msg ?: ""))
      } else {
        statusLiveData.postValue(
          LoadStatus(
            0,
            totalPage = rsp.data?.totalPageCount ?: 0
          )
        )
        val materialLiveData = getMaterialLiveData(categoryType)
        // Page 1 restarts the list. Example: with 40 items held, page 1 returning 20 leaves 20,
        // and page 2 returning 20 then gives 40.
        if (page == 1) {
          materialLiveData.value?.clear()
        }
        if (materialLiveData.value != null) {
          val list = rsp.data?.list ?: ArrayList<MaterialItem>()
          materialLiveData.value?.addAll(list)
        } else {
          // The first page is copied into a new ArrayList, so later in-place appends do not modify
          // the response's own list.
          val list = ArrayList(rsp.data?.list ?: ArrayList<MaterialItem>())
          materialLiveData.value = list
        }
        // Appending in place does not notify observers, so the same list is posted again to
        // trigger them.
        materialLiveData.postValue(materialLiveData.value)
      }
    }
    return statusLiveData
  }
}
