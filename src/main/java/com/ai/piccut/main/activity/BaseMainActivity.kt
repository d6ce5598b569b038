/*
 * Sets up the window for each screen that extends it, running a fixed sequence in onCreate. First
 * the status bar is made transparent with content drawn beneath it. Then the subclass layout is
 * inflated, the bar is set again to transparent with light icons, and the subclass initView runs.
 * Subclasses supply the layout id and initView, and can call adjustToolbarTopMargin to push a
 * Toolbar below the status bar.
 */
package com.ai.piccut.main.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ai.piccut.R
import com.gyf.immersionbar.ImmersionBar

/**
 * 基础 Activity，处理状态栏适配
 */
abstract class BaseMainActivity : AppCompatActivity() {

    /**
     * Layout resource that onCreate inflates before initView runs.
     */
    protected abstract fun getLayoutId(): Int

    /**
     * Called once at the end of onCreate, after setContentView, so views can already be looked up
     * here.
     */
    protected abstract fun initView()

    /**
     * 设置全透明状态栏，让内容延伸到状态栏下方
     */
    protected fun makeStatusBarTransparent() {
        // 移除半透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 内容延伸到状态栏
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        // 允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 设置状态栏背景色为透明
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 设置状态栏导航条样式
     *
     * @param isNight 是否白天模式（白天模式深色文字）
     */
    protected fun applyStatusBar(isNight: Boolean, colorRes: Int) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // When isNight is true the bar takes colorRes and gets dark icons; when false, colorRes is
        // ignored and the bar is transparent with light icons.
        if (isNight) {
            window.statusBarColor = ContextCompat.getColor(this, colorRes)
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)
        }
        // 设置状态栏图标颜色
        val decorView = window.decorView
        // Starting from the current flags keeps LAYOUT_FULLSCREEN and LAYOUT_STABLE from
        // makeStatusBarTransparent; only the light-status-bar bit is set or cleared.
        var flags = decorView.systemUiVisibility
        if (isNight) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = flags
    }

    /**
     * 调整 Toolbar 顶部 margin，避开状态栏区域
     */
    protected fun adjustToolbarTopMargin(toolbar: Toolbar) {
        // Status bar height comes from ImmersionBar; the cast assumes the Toolbar's parent is a
        // ConstraintLayout and throws ClassCastException for any other parent.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        val layoutParams = toolbar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout flags are set before setContentView so the inflated content already extends
        // under the status bar.
        makeStatusBarTransparent()
        setContentView(getLayoutId())
        // Passing false gives a transparent bar with light icons, and the color argument is not
        // used.
        applyStatusBar(false, R.color.transparent)
        initView()
    }
}
