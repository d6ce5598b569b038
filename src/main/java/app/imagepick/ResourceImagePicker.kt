/*
 * Implements ImagePicker on top of ResourceSelectorHelper. onImgPick opens the selector from an
 * activity with the caller's request code, and the caller later hands the activity result to
 * onActivityResult, which turns the returned resources into file paths. onActivityResult does not
 * check requestCode, so the caller decides which results belong here.
 */
package app.imagepick

import android.app.Activity
import android.content.Intent
import com.fenlatra.feedbackapi.ImagePickParam
import com.fenlatra.feedbackapi.ImagePicker
import com.yy.bimodule.resourceselector.resource.ResourceSelectorHelper

class ResourceImagePicker : ImagePicker {
    /**
     * Returns one path for each selected resource; the list is empty when nothing
     * comes back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): MutableList<String> {
        val datas = ArrayList<String>()
        ResourceSelectorHelper.getResultResources(resultCode, data)?.let {
            for (localResource in it) {
                datas.add(localResource.path)
            }
        }
        return datas
    }

    override fun onImgPick(activity: Activity, param: ImagePickParam) {
        ResourceSelectorHelper.createBuilderFromActivity(activity)
                .setSelectStyle(1)
                .setMultiSelect(false)
                .setShowCamera(false)
                .setMultiSelect(param.imgCount > 1)
                .setRequestCode(param.requestCode)
                .start()
    }
}
