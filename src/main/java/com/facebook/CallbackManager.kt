package com.facebook

import android.content.Intent

/**
 *
 * A manager for callbacks for the [CallbackManager.onActivityResult]
 *
 */
interface CallbackManager {

    /**
     * @param requestCode the request code received from onActivityResult
     * @param resultCode the result code received from onActivityResult
     * @param data the result intent received from onActivityResult
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * Class to tuck the values passed in [com.facebook.CallbackManager.onActivityResult] into a
     * single object.
     *
     * @property requestCode
     * the request code received from [CallbackManager.onActivityResult]
     * @property resultCode
     * the result code received from [CallbackManager.onActivityResult]
     * @property data
     * the result intent received from [CallbackManager.onActivityResult]
     */
    data class ActivityResultParameters(val requestCode: Int, val resultCode: Int, val data: Intent?)

    /**
     * It declares no members, so it only provides the name CallbackManager.Factory.
     */
    object Factory
}
