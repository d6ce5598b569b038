/*
 * Base activity that fixes the onCreate order: set the content view, set up the system bars, then,
 * if shouldInitialize() allows, call initViews, initData and initListeners; otherwise it finishes.
 * Bar setup reads defaultBarFlags, normalizes them so full screen and dark font are on unless
 * their opposite bits are set, and applies them to ImmersionBar. Subclasses change behaviour only
 * through the open hooks and properties.
 */
package com.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import callback.CallbackHolder
import com.dralavo.commonutil.rom.RomUtils
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OnKeyboardListener
import com.ui.component4.R

abstract class BaseActivity : AppCompatActivity() {

    var immersionBar: ImmersionBar? = null
    protected var barFlags: Int = 0

    protected abstract val layoutId: Int

    protected open val layoutView: View?
        get() = null

    protected open fun shouldInitialize(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initContentView()

        initImmersionBar()

        if (shouldInitialize()) {

            initViews(savedInstanceState)

            initData()

            initListeners(savedInstanceState)
        } else {
            // The content view and bars are already set up by this point, so finish() runs after
            // them.
            finish()
        }
    }

    protected fun initContentView() {
        val layoutId = layoutId
        val view: View? = layoutView
        // The layout id wins when both are given; with neither, no content view is set.
        if (layoutId > 0 || view != null) {
            if (layoutId > 0) {
                setContentView(layoutId)
            } else {
                setContentView(view!!)
            }
        }
    }

    protected fun initImmersionBar() {
        barFlags = defaultBarFlags
        barFlags = normalizeBarFlags(barFlags)
        // The default 160 is 0xA0, so both bits are set: full screen with dark font.
        val fullScreen = (barFlags and 0x20) != 0
        val darkFont = (barFlags and 0x80) != 0
        val immersionBar = ImmersionBar.with(this)
        // Transparent status bar on API 23 and up unless RomUtils reports it unsupported;
        // otherwise a half-transparent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RomUtils.isTransparentStatusBarUnsupported()) {
            immersionBar.transparentStatusBar()
        } else {
            immersionBar.statusBarColor(R.color.ui_color_status_bar_half_transparent)
        }
        immersionBar.statusBarDarkFont(darkFont)
        immersionBar.fullScreen(fullScreen)
        // The navigation bar colour follows the dark-font bit.
        immersionBar.navigationBarColor(if (darkFont) R.color.ui_color_666 else R.color.ui_color_fff)
        immersionBar.setOnKeyboardListener(object : OnKeyboardListener {
            override fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {
                onKeyboardChanged(isPopup, keyboardHeight)
            }
        })
        // Runs after the defaults and before init(), so settings made in subclasses replace the ones
        // above.
        configImmersionBar(immersionBar)
        immersionBar.init()

        // Runs only after init(); when no current callback exists, nothing is notified.
        CallbackHolder.currentCallback()?.onActivityImmersionBarCreated()
    }

    // Sets bit 0x20 when neither 0x20 nor 0x40 is set, and bit 0x80 when neither 0x80 nor 0x100 is set
    protected fun normalizeBarFlags(barFlags: Int): Int {
        var ret = barFlags
        // Example: 0x40 has a bit of 0x60 set, so 0x20 is not added, but no bit of 0x180, so 0x80
        // is added, giving 0xC0.
        if (ret and 0x60 == 0) {
            ret = ret or 0x20
        }
        if (ret and 0x180 == 0) {
            ret = ret or 0x80
        }
        return ret
    }

    // full screen (0x20) and dark font (0x80)
    protected open val defaultBarFlags: Int
        get() = 160

    protected open fun onKeyboardChanged(isPopup: Boolean, keyboardHeight: Int) {
    }

    protected open fun configImmersionBar(immersionBar: ImmersionBar) {
    }

    protected open fun initViews(savedInstanceState: Bundle?) {
    }

    protected open fun initData() {
    }

    protected open fun initListeners(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        if (immersionBar != null) {
            // ImmersionBar 3 releases its state with the activity itself.
            immersionBar = null
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
