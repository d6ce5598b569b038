/*
 * A full-screen activity that edits one line of text and hands it back to whoever launched it.
 * Callers use start, which puts the starting text and maximum length into the Intent and launches
 * for a result from an Activity or a Fragment. The caller then reads the answer with
 * getInputContent. onCreate sets orientation and status bar, inflates the layout, wires listeners
 * in initView and then fills the field in loadIntentData. Text is returned with RESULT_OK when OK
 * is tapped or the keyboard-visibility listener reports the keyboard hidden, while tapping the
 * background finishes with no result.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.util.KeyboardUtil
import com.dralavo.commonutil.util.KeyboardVisibilityListener
import com.dralavo.davinci.R
import kotlinx.android.synthetic.main.de_activity_text_input.*
import tv.athena.util.ImeUtil
import java.util.Locale

class DeTextInputActivity : Activity() {

    /**
     * Kept as a field so onDestroy can unregister the same instance that initView registered on
     * rootLayout.
     */
    private var textWatcherHolder: KeyboardVisibilityListener? = null
    private var inputContent: String? = null
    /**
     * Read as -1 when the extra is missing; any value of 0 or less means no length filter and a
     * hidden counter.
     */
    private var maxLength = 0

    companion object {
        /**
         * These keys are shared by start, loadIntentData, returnResult and getInputContent, so
         * writer and reader always match.
         */
        private const val EXT_INPUT_CONTENT = "ext_input_content"
        private const val EXT_MAX_LENGTH = "ext_max_length"

        /**
         * Returns null for null data or a missing extra, e.g. after a background tap, which
         * finishes without setting a result.
         */
        fun getInputContent(data: Intent?): String? {
            return data?.getStringExtra(EXT_INPUT_CONTENT)
        }

        /**
         * Typed Any so one entry point serves both caller kinds; any other type throws before an
         * Intent is built.
         */
        fun start(
            activityOrFragment: Any,
            content: String?,
            maxLength: Int,
            requestCode: Int
        ) {
            val intent = when (activityOrFragment) {
                is Activity -> {
                    Intent(activityOrFragment, DeTextInputActivity::class.java)
                }
                is Fragment -> {
                    Intent(activityOrFragment.context, DeTextInputActivity::class.java)
                }
                else -> {
                    throw Exception("Must be Activity or Fragment")
                }
            }
            intent.putExtra(EXT_INPUT_CONTENT, content)
            intent.putExtra(EXT_MAX_LENGTH, maxLength)
            // Launching through the caller's own method sends the result back to that Activity or
            // Fragment; no else branch is needed because the first when already threw.
            when (activityOrFragment) {
                is Activity -> {
                    activityOrFragment.startActivityForResult(intent, requestCode)
                }
                is Fragment -> {
                    activityOrFragment.startActivityForResult(intent, requestCode)
                }
            }
        }
    }

    /**
     * InitStatusBar
     */
    private fun setupTransparentStatusBar() {
        // Lets the layout draw behind a transparent status bar while STABLE keeps the insets
        // steady.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun initView() {
        // Click
        rootLayout.setOnClickListener { onRootClick(it) }
        okBtn.setOnClickListener { onOkClick(it) }
        valueEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    // OK is enabled only while the field has text, so clearing every character
                    // disables it.
                    okBtn.isEnabled = isNotEmpty()
                    if (lengthLimitTv.visibility == View.VISIBLE) {
                        // The counter is updated only when shown, i.e. maxLength > 0; typing
                        // "hello" with maxLength 20 shows "5/20".
                        lengthLimitTv.text = String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)
                    }
                }
            }
        })

        // Returns the result once the listener reports false
        textWatcherHolder = object : KeyboardVisibilityListener(this) {
            // Keyboard hidden means the edit is committed, so dismissing the keyboard also returns
            // the text.
            override fun onVisibilityChanged(isVisible: Boolean) {
                if (!isVisible) {
                    returnResult()
                }
            }
        }
        KeyboardUtil.addVisibilityListener(rootLayout, textWatcherHolder)
    }

    private fun loadIntentData() {
        // load data
        val bundle = intent
        inputContent = bundle.getStringExtra(EXT_INPUT_CONTENT)
        maxLength = bundle.getIntExtra(EXT_MAX_LENGTH, -1)
        if (maxLength > 0) {
            // Filters are set before setText, so starting text longer than maxLength is cut as
            // well.
            valueEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            lengthLimitTv.visibility = View.VISIBLE
        } else {
            // An empty array removes any filter left from before.
            valueEt.filters = arrayOf<InputFilter>()
            lengthLimitTv.visibility = View.GONE
        }
        valueEt.setText(inputContent)
        valueEt.setSingleLine(true)
        lengthLimitTv.text = String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)
        // onCreate runs on the UI thread, so runOnUiThread runs this at once rather than posting
        // it.
        runOnUiThread {
            moveCursorToEnd()
        }
    }

    private fun moveCursorToEnd() {
        // Selection index equal to the length puts the caret after the last character, e.g. index
        // 3 for "abc".
        valueEt.setSelection(valueEt.text.length)
    }

    /**
     * 返回结果
     */
    private fun returnResult() {
        // Packs the current text, possibly empty, with RESULT_OK and closes the activity.
        val intent = Intent()
        intent.putExtra(EXT_INPUT_CONTENT, valueEt.text.toString())
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * InitStatusBar
     */
    private fun applyStatusBar(isWhiteBg: Boolean, statusBarColor: Int) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // With isWhiteBg true the color comes from the given resource id; otherwise it is forced
        // to transparent.
        if (isWhiteBg) {
            window.statusBarColor = ContextCompat.getColor(this, statusBarColor)
        } else {
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        }
        val decor = window.decorView
        var ui: Int = decor.systemUiVisibility
        if (isWhiteBg) {
            ui = ui or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light-status-bar bit and keeps the other visibility flags.
            ui = ui and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decor.systemUiVisibility = ui
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only API level 26 leaves orientation unspecified; every other level locks portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED//不指定方向
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//锁定竖屏
        }
        setupTransparentStatusBar()
        // Views must exist before initView and loadIntentData touch them, and the watcher added in
        // initView then reacts to the setText in loadIntentData.
        setContentView(R.layout.de_activity_text_input)
        applyStatusBar(false, android.R.color.transparent)
        initView()
        loadIntentData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener so a keyboard change cannot call returnResult on a destroyed
        // activity.
        textWatcherHolder?.apply {
            KeyboardUtil.removeVisibilityListener(rootLayout, this)
        }
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and null data.
     */
    private fun onRootClick(v: View) {
        ImeUtil.hideIME(this)
        finish()
    }

    private fun onOkClick(v: View) {
        // The keyboard is hidden before the text is returned.
        ImeUtil.hideIME(this)
        returnResult()
    }
}
