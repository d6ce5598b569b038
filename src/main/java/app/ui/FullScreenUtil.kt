package app.ui

import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * 全屏处理
 */
fun applyFullScreen(activity: AppCompatActivity) {
    if (activity.supportActionBar != null) {
        activity.supportActionBar!!.hide()
    }
    activity.window.statusBarColor = Color.WHITE //设置状态栏颜色
    // Light-status-bar flag gives dark icons, which stay readable on the white bar set above.
    val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep the default
    // icons.
    if (Build.VERSION.SDK_INT >= 23) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility =
            decorView.systemUiVisibility or option
    }
}

fun AppCompatActivity.applyImmersiveBar() {
    ImmersionBar.with(this)
        .fitsSystemWindows(true)
        .statusBarDarkFont(true)
        .init()

    // Runs after the ImmersionBar setup so the white status bar color and flag set here take
    // effect last.
    applyFullScreen(this)
}
