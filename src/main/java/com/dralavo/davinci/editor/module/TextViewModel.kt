/*
 * Loads font materials for text editing, page by page with 100 passed as the page argument to
 * loadCuteList, and keeps one list per category type. The flow matches the sticker loader. A fresh
 * status LiveData reports loading, then error or success. On success, results are merged into the
 * per-category list from getFontLiveData, which is cleared first when page is 1.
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

class TextViewModel(context: Application) : BaseEditViewModel(context) {
  private val fontsByType = HashMap<String, MutableLiveData<ArrayList<MaterialItem>>>()
  /**
   * Plain flag that callers set and read; nothing shown in this class changes it.
   */
  var editing: Boolean = false
  val selectedMap = ArrayMap<String, Boolean>()

  /**
   * Lazily creates one LiveData per category type and reuses it for later calls and observers.
   */
  fun getFontLiveData(categoryType: String): MutableLiveData<ArrayList<MaterialItem>> {
    var fontsLiveData = fontsByType[categoryType]
    if (fontsLiveData == null) {
      fontsLiveData = MutableLiveData<ArrayList<MaterialItem>>()
      fontsByType[categoryType] = fontsLiveData
    }
    return fontsLiveData
  }

  fun loadText(categoryType: String, page: Int): LiveData<LoadStatus> {
    val statusLiveData = MutableLiveData<LoadStatus>()
    // 2: loading, 1: error, 0: success
    statusLiveData.postValue(LoadStatus(2))
    viewModelScope.launch(Dispatchers.Main) {
      val rsp = loadCuteList("Font", page, 100, categoryType)
      // An error status carries the server code and message, or -1 and an empty string when no
      // response came back.
      if (rsp == null || rsp.data == null || rsp.code != 0) {
        statusLiveData.postValue(LoadStatus(1, rsp?.code ?: -1, rsp?.msg ?: ""))
      } else {
        statusLiveData.postValue(
          LoadStatus(
            0,
            totalPage = rsp.data?.totalPageCount ?: 0
          )
        )
        val fontsLiveData = getFontLiveData(categoryType)
        // Only page 1 discards earlier fonts; any other page appends to what is already held.
        if (page == 1) {
          fontsLiveData.value?.clear()
        }
        if (fontsLiveData.value != null) {
          fontsLiveData.value?.addAll(rsp.data?.list ?: ArrayList<MaterialItem>())
        } else {
          // Copies the first result into a fresh list that later pages extend in place.
          val list = ArrayList<MaterialItem>(rsp.data?.list ?: ArrayList<MaterialItem>())
          fontsLiveData.value = list
        }
        // Posts the mutated list again, since addAll alone does not notify observers.
        fontsLiveData.postValue(fontsLiveData.value)
      }
    }
    return statusLiveData
  }
}
