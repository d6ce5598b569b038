/*
 * Opens a URL in whichever external app handles ACTION_VIEW for it, then closes at once. It sets
 * no content view, makes its window ignore touches and finishes on any touch it is dispatched. An
 * empty URL, or no app that can open it, only shows a toast.
 */
package com.dralavo.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

/**
 * desc: 通过外部应用打开url
 */
@Route(path = "/web/exweb")
class ExWebViewDelegateActivity : BaseActivity() {

    /**
     * Together with the null custom view, this means no content view is set.
     */
    override fun getLayoutId(): Int = -1

    @JvmField
    @Autowired(name = "url")
    var pageUrl: String? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        finish()
        return super.dispatchTouchEvent(ev)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )

        if (TextUtils.isEmpty(pageUrl)) {
            Toast.makeText(this, R.string.webview_url_tips, Toast.LENGTH_SHORT).show()
        } else {
            val viewIntent = Intent()
            viewIntent.action = Intent.ACTION_VIEW
            val uri = Uri.parse(pageUrl)
            viewIntent.data = uri
            // Checked first so that a missing handler shows a toast instead of throwing; failures
            // from startActivity show the same toast.
            val canResolve = viewIntent.resolveActivity(packageManager) != null
            if (canResolve) {
                try {
                    startActivity(viewIntent)
                } catch (e: Exception) {
                    Toast.makeText(this, R.string.no_activity_tips, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.no_activity_tips, Toast.LENGTH_SHORT).show()
            }
        }
        // Runs on every path, including the toast cases.
        finish()
    }
}
