/*
 * Sets up an activity's content view and system bars, then runs subclass setup hooks. onCreate
 * fixes the order: content view, then ImmersionBar setup from getDefaultFlags as completed by
 * withDefaultFlags, then onPreInit, onInitView and onInitData. The three hooks run only when
 * isArgsValid returns true; otherwise the activity finishes. onConfigImmersionBar lets a subclass
 * change the bar builder before init is called.
 */
package com.dralavo.webview

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dralavo.commonutil.rom.RomUtils
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    var immersionBar: ImmersionBar? = null
    /**
     * Holds the flags after withDefaultFlags; the transparent and dark/light bits are read from it
     * when the bars are set up.
     */
    var immersionFlags = 0


    abstract fun getLayoutId(): Int

    open fun isArgsValid(): Boolean = true


    open fun getCustomView(): View? = null

    open fun onInitView() {
    }

    open fun onInitData(savedInstanceState: Bundle?) {
    }

    open fun onPreInit(savedInstanceState: Bundle?) {
    }


    private fun setContentLayout() {
        val layoutId = getLayoutId()
        // A positive layout id wins, and the custom view is used only when the id is zero or
        // negative. When neither is given, no content view is set.
        if (layoutId > 0 || getCustomView() != null) {
            if (layoutId > 0) {
                setContentView(layoutId)
            } else {
                setContentView(getCustomView())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout()
        setupImmersionBar()

        if (isArgsValid()) {
            onPreInit(savedInstanceState)
            onInitView()
            onInitData(savedInstanceState)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupImmersionBar() {
        immersionFlags = this.withDefaultFlags(getDefaultFlags())
        val transparentStatusBar = this.immersionFlags and IS_TRANSPARENT_STATUS_BAR != 0
        val statusBarDarkLightMode = this.immersionFlags and STATUS_BAR_DARK_LIGHT_MODE != 0
        immersionBar = ImmersionBar.with(this@BaseActivity).apply {
            // The fully transparent status bar needs API 23 or later and a ROM that RomUtils does
            // not report as unsupported; otherwise a half-transparent colour resource is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RomUtils.isTransparentStatusBarUnsupported()) {
                transparentStatusBar()
            } else {
                statusBarColor(R.color.color_status_bar_half_transparent)
            }
            statusBarDarkFont(statusBarDarkLightMode)
            fullScreen(transparentStatusBar)
            navigationBarColor(if (statusBarDarkLightMode) R.color.color_666 else R.color.color_fff)
            setOnNavigationBarListener { show, _ ->
                onBarCallback(show, ImmersionBar.getNavigationBarHeight(this@BaseActivity))
            }
        }
        // The subclass hook sees the builder after the defaults above and before init applies
        // them, so its settings override them.
        onConfigImmersionBar(immersionBar!!)
        immersionBar!!.init()
    }

    // 未指定透明或暗色标志时，补上默认标志
    protected fun withDefaultFlags(flags: Int): Int {
        // Example: 0x100 keeps a darkness bit, so no dark/light bit is added, but it has no
        // transparency bit and becomes 0x120. The default 0xA0 already has both groups and is
        // returned unchanged.
        val state = flags and DARKNESS_BAR_FLAGS
        var newFlags = flags
        if (state == 0) {
            newFlags = newFlags or STATUS_BAR_DARK_LIGHT_MODE
        }
        return if (newFlags and TRANSPARENT_BAR_FLAGS == 0) {
            newFlags or IS_TRANSPARENT_STATUS_BAR
        } else {
            newFlags
        }
    }

    // 导航栏回调
    private fun onBarCallback(isNavigationAtBottom: Boolean, navigationBarHeight: Int) {
    }

    /**
     * 用来快速配置Activity 不同的沉浸模式
     */
    protected open fun getDefaultFlags(): Int =
        IS_TRANSPARENT_STATUS_BAR or STATUS_BAR_DARK_LIGHT_MODE


    protected open fun onConfigImmersionBar(immersionBar: ImmersionBar) {
    }

    companion object {
        private const val IS_TRANSPARENT_STATUS_BAR = 0x20
        private const val TRANSPARENT_BAR_FLAGS = 0x60
        private const val STATUS_BAR_DARK_LIGHT_MODE = 0x80
        private const val DARKNESS_BAR_FLAGS = 0x180
    }
}
