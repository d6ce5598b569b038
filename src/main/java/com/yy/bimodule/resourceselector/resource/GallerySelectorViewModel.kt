/*
 * Tracks which tab is selected and publishes each change through tabLiveData. selectTab writes the
 * field and the LiveData together, and restoreState picks the starting tab from a Bundle. Reading
 * currentTab while it is empty returns defaultTab.
 */
package com.yy.bimodule.resourceselector.resource

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class GallerySelectorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 选中的tab变化
     */
    val tabLiveData = MutableLiveData<String>()

    /**
     * 选中的tab
     */
    var currentTab: String = ""
        get() = if (!TextUtils.isEmpty(field)) field else defaultTab

    /**
     * 默认tab
     */
    val defaultTab = "tab_local"

    fun restoreState(arguments: Bundle?) {
        if (arguments == null) {
            selectTab(defaultTab)
        } else {
            // A non-null bundle without this key selects nothing, so tabLiveData keeps its
            // previous value.
            arguments.getString("cur_tab_tag_key")?.let { selectTab(it) }
        }
    }

    fun selectTab(tab: String){
        currentTab = tab
        tabLiveData.value = tab
    }
}
