/*
 * Holds the folder picker's shared state: the folder list, the selected folder and a refresh
 * signal. The setters assign LiveData values synchronously, so they belong on the main thread.
 * currentFolder reads the selection directly, without observing.
 */
package com.yy.bimodule.resourceselector.resource

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder

class ResourceSelectorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 文件夹列表
     */
    val folders = MutableLiveData<List<LocalResourceFolder>>()

    /**
     * 选中的文件夹
     */
    val selectedFolder = MutableLiveData<LocalResourceFolder>()

    /**
     * 文件夹改变后触发刷新
     */
    val refreshTrigger = MutableLiveData<Boolean>()

    val currentFolder: LocalResourceFolder?
        get() = selectedFolder.value

    fun triggerRefresh() {
        // Always sets true; observers react to each assignment rather than to a change in value.
        refreshTrigger.value = true
    }

    fun setFolders(folders: List<LocalResourceFolder>) {
        this.folders.value = folders
    }

    fun setSelectedFolder(folder: LocalResourceFolder) {
        selectedFolder.value = folder
    }
}
