/*
 * A full-screen activity that shows a lock-screen push message over the device wallpaper. The
 * companion start method puts the message into the intent. onCreate makes the window appear over
 * the keyguard and sets the wallpaper as the background. It then reads the message back, reports
 * it as shown, and hosts a fragment chosen by the message's style type. If no message arrived, the
 * activity finishes.
 */
package com.midaza.push.lockscreen

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import app.stats.StatsDispatcher
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.material.ScreenMaterialFragment
import com.midaza.push.lockscreen.pictext.ScreenPicTextFragment
import com.midaza.push.lockscreen.video.ScreenVideoFragment
import tv.athena.klog.api.KLog

class ScreenPushActivity : AppCompatActivity() {

    /**
     * Any code can read this value, but only this activity assigns it. It stays null until
     * handleIntent runs, or if the intent carries no message.
     */
    var pushMsg: ScreenPushMsg? = null
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_push)

        KLog.i(TAG, "whs ScreenPushActivity onCreate")

        // From API 27 the activity-level calls setShowWhenLocked and requestDismissKeyguard are
        // used. Older releases use the matching window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?)?.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }

        // If reading the wallpaper fails for any reason, the background becomes a transparent
        // color. The failure event is reported together with whether storage write permission is
        // granted.
        try {
            @SuppressLint("MissingPermission")
            val wallpaperDrawable = WallpaperManager.getInstance(this).drawable
            window.setBackgroundDrawable(wallpaperDrawable)
        } catch (e: Exception) {
            window.setBackgroundDrawable(ColorDrawable(0))
            KLog.i(TAG, "whs writeExtStorage:" + hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            StatsDispatcher.getInstance().onEventWithLabel(
                "ScreenPushBgSetFail",
                "writeExtStorage:" + hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }

        handleIntent(savedInstanceState)
    }

    private fun handleIntent(bundle: Bundle?) {
        // The cast yields null when the extra is absent. Reporting runs before the null check, and
        // both report extensions accept a null receiver.
        pushMsg = intent?.extras?.getSerializable(EXT_PUSH_MSG) as ScreenPushMsg?
        reportShow()
        val msg = pushMsg
        if (msg != null) {
            // An unknown styleType gives no fragment, so the activity stays open with no content.
            // Only a missing message reaches finish().
            createFragment(msg)?.let {
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state has been saved.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.contentFl, it, it.javaClass.name)
                    .commitAllowingStateLoss()
            }
            return
        }
        finish()
    }

    private fun hasPermission(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED
    }

    private fun reportShow() {
        pushMsg.reportShow()
        pushMsg.reportPushDisplayed()
    }

    private fun createFragment(msg: ScreenPushMsg): Fragment? {
        // Style names must match exactly, including case. Any other value returns null.
        return when (msg.styleType) {
            "material" -> ScreenMaterialFragment.newInstance(msg)
            "video" -> ScreenVideoFragment.newInstance(msg)
            "picText" -> ScreenPicTextFragment.newInstance(msg)
            else -> null
        }
    }


    companion object {
        private const val TAG = "ScreenPushActivity"
        private const val EXT_PUSH_MSG = "ext_push_msg"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the
         * application context.
         */
        fun start(context: Context, pushMsg: ScreenPushMsg) {
            val bundle = Bundle().apply {
                putSerializable(EXT_PUSH_MSG, pushMsg)
            }
            val intent = Intent(context, ScreenPushActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
