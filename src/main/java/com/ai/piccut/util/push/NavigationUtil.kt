/*
 * Routes a push or deep-link action URL to a screen, using the action and bi_id query parameters
 * read from it. The main action and unknown actions go through openMainOrStart, which shows
 * StartActivity when MainActivity is not running or the app is in the background. For
 * moment/image, the material is fetched by bi_id on a Main-dispatcher coroutine and, if it has
 * data, handed to the editor together with an intent for MainResultActivity. Web actions pass the
 * whole action URL to the router.
 */
package com.ai.piccut.util.push

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ai.piccut.PicCutApplication
import com.ai.piccut.R
import com.ai.piccut.main.activity.MainActivity
import com.ai.piccut.main.activity.MainResultActivity
import com.ai.piccut.start.StartActivity
import com.ai.piccut.util.net.BackgroundNet
import com.velrolin.imageeditor.DavinciDialogFactory
import com.dralavo.commonutil.util.TestAddressPrefs
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.DavinciOption
import com.dralavo.router.RouterHelper
import editor.CutoutHandler
import editor.EditorCallback
import editor.EditorLogger
import editor.ImagePickerHandler
import editor.SegmentHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

fun openMainOrStart(context: Context, action: String?) {
    if (!MainActivity.isMainRunning()) {
        // When MainActivity is not running, the action is passed on so StartActivity can handle
        // it, with an empty string standing in for null.
        StartActivity.launchFromPush(context, action ?: "")
        return
    }

    val piccutApplication = context.applicationContext as PicCutApplication
    val isBackGround = piccutApplication.appIsBackGround

    // If MainActivity is running and the app is in the foreground, nothing is opened.
    if (isBackGround) {
        StartActivity.launch(context)
    }
}

/**
 * action url 跳转
 */
fun navigationFromAction(context: Context, actionUrl: String?) {
    // A null URL is dropped before anything is logged.
    actionUrl ?: return

    KLog.w(
        "NavigationUtil",
        "navigationFromAction  -> action: $actionUrl  mainIsExist：${MainActivity.isMainRunning()}"
    )

    val uri = Uri.parse(actionUrl)
    val action = uri.getQueryParameter("action")
    val biId = uri.getQueryParameter("bi_id")
    when (action) {
        "main/main" -> {
            openMainOrStart(context, action)
        }

        "moment/image" -> {
            // Without bi_id there is nothing to fetch, so this action does nothing.
            if (biId == null) return
            // The scope is created here and kept by nothing, so no caller lifecycle cancels the
            // request or the launch that follows.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    BackgroundNet().getMaterialConfById(biId)?.let { rsp ->
                        if (rsp.code >= 0) {
                            val intent = Intent(context, MainResultActivity::class.java)
                            val davinciOption = DavinciOption().apply {
                                segmentClass = SegmentHandler::class.java
                                cutoutClass = CutoutHandler::class.java
                                imagePickerClass = ImagePickerHandler::class.java
                                this.intent = intent
                                unusedFlagOne = TestAddressPrefs.isTestAddress()
                                themeResId = R.style.DeAppTheme
                                dialogProviderClass = DavinciDialogFactory::class.java
                                loggerClass = EditorLogger::class.java
                                watermarkEnabled = true
                                unusedFlagTwo = true

                                // The input image is the app icon, addressed as an
                                // android.resource URI built from the package name and the
                                // drawable id.
                                inputPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                                        context.packageName + "/" + R.drawable.ic_icon
                                callbackClass = EditorCallback::class.java
                            }

                            // A response without data leaves the editor closed.
                            rsp.data?.let {
                                DavinciLauncher.launchWithMaterial(context, davinciOption, it)
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        "web/interweb" -> {
            val paramMap: MutableMap<String, Any> = HashMap()
            // The url parameter holds the full action URL, including its query, not just a target
            // address.
            paramMap["url"] = actionUrl
            RouterHelper.canNavigate(context, RouterHelper.buildUri("/web/interweb", paramMap))
        }

        "web/exweb" -> {
            val paramMap: MutableMap<String, Any> = HashMap()
            paramMap["url"] = actionUrl
            RouterHelper.canNavigate(context, RouterHelper.buildUri("/web/exweb", paramMap))
        }

        else -> {
            // For an unknown action or a URL without one, the action reaches StartActivity as an
            // empty string when MainActivity is not running.
            openMainOrStart(context, action ?: "")
        }
    }
}
