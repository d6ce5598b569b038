/*
 * Runs the launch screen. It checks that the native library loaded, drops duplicate launches and
 * re-launches, and handles push data. It may show a consent dialog, then waits for an app-open ad
 * before opening MainActivity. Control passes from onCreate to startMainFlow, showAppOpenAd,
 * scheduleLaunch, scheduleAction and openMainWithAction, with each step posting the next after a
 * delay. pendingRunnable holds whichever step is queued on handler, and onDestroy removes it so a
 * destroyed activity does not open MainActivity.
 */
package com.ai.piccut.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ad.AdIdManager
import app.nativeload.NativeLibLoader
import app.stats.StatsDispatcher
import app.storage.StoreCallback
import app.ui.applyImmersiveBar
import com.ai.piccut.R
import com.ai.piccut.ad.ActivityTracker
import com.ai.piccut.main.activity.MainActivity
import com.ai.piccut.util.AdHelper
import com.ai.piccut.widget.dialog.ConfirmDialog
import com.dralavo.toponads.util.showGdprConsent
import com.dralavo.venus.ModelAssetUtils
import com.alvivel.push.util.PushIntentHandler
import adcore.AdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

class StartActivity : AppCompatActivity() {
    companion object {

        /**
         * Marks the intent with justLaunch, which makes onCreate finish at once without the ad
         * flow. A non-Activity context needs NEW_TASK to start an activity.
         */
        fun launch(context: Context) {
            val intent = Intent(context, StartActivity::class.java)
            intent.putExtra("justLaunch", true)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
        /**
         * Carries the push action as an extra, which scheduleLaunch later reads and forwards to
         * MainActivity.
         */
        fun launchFromPush(context: Context, action: String) {
            println("launchFromPush  context:  $context   action:   $action")
            val intent = Intent(context, StartActivity::class.java)
            intent.putExtra("action", action)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    val handler = Handler(Looper.getMainLooper())
    var openAdListener: StoreCallback? = null
    var pendingRunnable: Runnable? = null
    /**
     * Read once when the activity is constructed, and falls back to empty when getAdIds or its
     * appOpenAdId is null.
     */
    val appOpenAdId = AdIdManager.getAdIds()?.appOpenAdId ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started before any check, so it runs even when onCreate returns early. The job belongs
        // to lifecycleScope, so it is cancelled with the activity's lifecycle.
        vn2ModelReady()
        applyImmersiveBar()
        // On failure the reinstall dialog is already showing, so onCreate stops without finishing;
        // the dialog's buttons finish the activity.
        if (!isInstallValid()) {
            return
        }
        // From API 28, lets the window draw into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attr = window?.attributes
            attr?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = attr
        }

        // A launcher tap that lands on an existing task where this activity is not the root would
        // stack a second start screen, so it closes and leaves the running task in front.
        if (isDuplicateLaunch()) {
            finish()
            return
        }

        if (intent != null && intent.getBooleanExtra("justLaunch", false)) {
            finish()
            return
        }
        PushIntentHandler.handleIntent(intent)
        // Target-region devices skip the consent dialog; elsewhere startMainFlow runs only when
        // the dialog is dismissed.
        if (AdHelper.isTargetRegion()) {
            startMainFlow()
        } else {
            showGdprConsent(this) { _, _ ->
                KLog.i("StartActivity", "showGDPRConsentDialog onDismiss")
                startMainFlow()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the most recently posted step is stored, so this removes whichever of the
        // scheduleLaunch or scheduleAction runnables is still pending.
        pendingRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isInstallValid()
    }

    fun startMainFlow() {
        // initAds ignores repeat calls, so entering this flow again does not register the ad
        // service twice.
        AdHelper.initAds(this)
        showAppOpenAd()
    }

    fun isDuplicateLaunch(): Boolean {
        // True only when this activity is not the task root and the intent carries the MAIN action
        // with the LAUNCHER category.
        return !isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action
    }

    /**
     * The dialog is not cancelable, so its two buttons are the only way out, and both finish the
     * activity; confirm first opens the store page.
     */
    fun showReinstallDialog() {
        val title = getString(R.string.reinstall_app_tips)
        val cancelText = getString(R.string.reinstall_cancel)
        val confirmText = getString(R.string.reinstall_ok)
        ConfirmDialog.Builder().run {
            setTitle(title)
            setCancelText(cancelText)
            setConfirmText(confirmText)
            setConfirmListener(object : ConfirmDialog.Builder.ConfirmListener() {
                override fun onConfirm() {
                    val url =
                        "https://play.google.com/store/apps/details?id=com.ai.xdavinci"
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(url)
                    }
                    startActivity(intent)
                    finish()
                }
            })
            setCancelListener(object : ConfirmDialog.Builder.CancelListener() {
                override fun onCancel() {
                    finish()
                }
            })
            setCancelable(false)
            setFullScreen(true)
        }.build().showSafely(this)
    }

    fun vn2ModelReady() {
        lifecycleScope.launch(Dispatchers.Default) {
            ModelAssetUtils.copyModelAssets(applicationContext)
        }
    }

    /**
     * If the ad file already exists, it is fetched and launch waits 4000 ms. Otherwise the check
     * repeats once after 2000 ms: if the file exists then, launch follows 4000 ms later, giving
     * about 6000 ms in all; if not, launch is scheduled with no delay.
     */
    fun showAppOpenAd() {
        openAdListener = OpenAdListener()

        val ret = AdManager.getInstance().getAdService()?.appOpenAdService()?.fileExists(appOpenAdId) ?: false
        if (ret) {
            AdManager.getInstance().getAdService()?.appOpenAdService()?.fetchFile(appOpenAdId, openAdListener)
            scheduleLaunch(4000L)
        } else {
            window.decorView.postDelayed({
                if (AdManager.getInstance().getAdService()?.appOpenAdService()?.fileExists(appOpenAdId) ?: false) {
                    AdManager.getInstance().getAdService()?.appOpenAdService()?.fetchFile(appOpenAdId, openAdListener)
                    scheduleLaunch(4000L)
                } else {
                    scheduleLaunch(0L)
                }
            }, 2000)
        }
    }

    /**
     * Does nothing once the activity is finishing. The posted step closes ad activities and passes
     * the push action extra, empty when absent, to scheduleAction.
     */
    fun scheduleLaunch(delay: Long) {
        if (!isFinishing) {
            pendingRunnable = Runnable {
                val action = intent?.getStringExtra("action") ?: ""
                ActivityTracker.closeAdActivities()
                scheduleAction(action)
            }
            pendingRunnable?.let {
                handler.postDelayed(it, delay)
            }
        }
    }

    /**
     * Adds another 100 ms after ad screens are closed before MainActivity opens, replacing
     * pendingRunnable so onDestroy can still cancel this step.
     */
    fun scheduleAction(action: String) {
        if (!isFinishing) {
            pendingRunnable = Runnable {
                openMainWithAction(action)
            }
            pendingRunnable?.let {
                handler.postDelayed(it, 100)
            }
        }
    }

    fun openMainWithAction(action: String) {
        MainActivity.start(this, action)
        finish()
    }

    /**
     * Only onReady acts, recording a cold-start app-open ad event; cancel and result callbacks are
     * ignored.
     */
    class OpenAdListener : StoreCallback {
        override fun onReady() {
            StatsDispatcher.getInstance().onEventWithLabel("OpenAdShow", "Cold")
        }

        override fun onCancel() {}

        override fun onResult(code: String, msg: String) {}
    }

    /**
     * Returns false and shows the reinstall dialog when the native library is unavailable;
     * onCreate stops its flow on false.
     */
    fun isInstallValid(): Boolean {
        if (!NativeLibLoader.isLibraryAvailable) {
            showReinstallDialog()
            return false
        }
        return true
    }
}
