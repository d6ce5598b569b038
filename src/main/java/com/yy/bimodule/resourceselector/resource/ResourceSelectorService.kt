package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.yy.bimodule.resourceselector.resource.loader.LocalResource

interface ResourceSelectorService {
    fun startForResult(activity: Activity, config: ResourceConfig?, requestCode: Int)
    fun startForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int)
    fun startCropperForResult(activity: Activity, config: ResourceConfig?, requestCode: Int)
    fun startCropperForResult(fragment: Fragment, config: ResourceConfig?, requestCode: Int)
    fun resolveActivityResult(resultCode: Int, maybeIntent: Intent?): java.util.ArrayList<LocalResource>?
    fun createPath(id: Long, url: String): String
    fun getDefaultSaveRootPath(): String?
}
