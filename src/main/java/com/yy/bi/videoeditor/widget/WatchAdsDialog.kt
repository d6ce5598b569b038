/*
 * Dialog asking whether to watch an ad, with a negative and a positive button. init sets the
 * layout, sizes the root to 80% of screen width and wires both buttons. onClick maps each button
 * to the matching DialogInterface constant and passes it to the listener set through
 * setBtnClickListener.
 */
package com.yy.bi.videoeditor.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dralavo.commonutil.util.DisplayUtils
import com.yy.bi.videoeditor.common.R

/**
 * 看广告 弹窗框
 * @param themeResId 与父类构造函数一致
 */
class WatchAdsDialog @JvmOverloads constructor(context: Context, themeResId: Int =R.style.VideoEditorTheme_ProActionDialogTheme) : Dialog(context, themeResId), View.OnClickListener {

	private var rootLl: View? = null
	private var negativeTv: View? = null
	private var positiveTv: TextView? = null

	init {
		setContentView(R.layout.video_editor_dialog_watch_ads)
		this@WatchAdsDialog.rootLl = this@WatchAdsDialog.findViewById(R.id.rootLl)
		this@WatchAdsDialog.negativeTv = this@WatchAdsDialog.findViewById(R.id.negativeTv)
		this@WatchAdsDialog.positiveTv = this@WatchAdsDialog.findViewById(R.id.positiveTv)
		// On a screen 1080 pixels wide, the root becomes 864 pixels wide; its height wraps the
		// content.
		this@WatchAdsDialog.rootLl?.layoutParams = FrameLayout.LayoutParams((DisplayUtils.getScreenWidth() * 0.8f).toInt(),
				ViewGroup.LayoutParams.WRAP_CONTENT)
		this@WatchAdsDialog.negativeTv?.setOnClickListener(this)
		this@WatchAdsDialog.positiveTv?.setOnClickListener(this)
	}

    private var btnClickListener: DialogInterface.OnClickListener? = null

    /**
	 * 设置 按钮点击 监听器
	 */
	fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
		this@WatchAdsDialog.btnClickListener = listener
	}

	/**
	 * Clicks do nothing until a listener is set, and neither button dismisses the dialog here; the
	 * listener receives this dialog as its DialogInterface.
	 */
	override fun onClick(v: View) {
		when (v) {
			this@WatchAdsDialog.negativeTv -> {
                this@WatchAdsDialog.btnClickListener?.onClick(this@WatchAdsDialog, DialogInterface.BUTTON_NEGATIVE)
			}
			this@WatchAdsDialog.positiveTv -> {
                this@WatchAdsDialog.btnClickListener?.onClick(this@WatchAdsDialog, DialogInterface.BUTTON_POSITIVE)
			}
		}
	}
}
