/*
 * Keeps one LoadingDialog per activity, stored as a tag on the android.R.id.content view, so
 * showLoading reuses it and dismissLoading finds it.
 */
package app.ui

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.fenlatra.ui.R
import com.fenlatra.ui.view.loading.LoadingDialog

/**
 * The key is a resource id because View.setTag(int, Object) rejects keys that are not resource
 * ids.
 */
private val loadingViewTagKey = R.layout.uiktx_loading_view

/**
 * 隐藏所有页面的加载框
 */
internal fun FragmentActivity.dismissLoading() {
    val tag: Any? = this.window.decorView.findViewById<FrameLayout>(
        android.R.id.content
    ).getTag(loadingViewTagKey)

    // The tag stays set after dismiss, so a later showLoading reuses the same dialog.
    if (tag != null && tag is LoadingDialog && tag.isShowing) {
        tag.dismiss()
    }
}

/**
 * 显示加载框
 */
internal fun FragmentActivity.showLoading(
    dismissCallback: ((cancelable: Int) -> Unit)? = null
) {
    val decorViewGroup = this.window.decorView.findViewById<FrameLayout>(android.R.id.content)
    val tag: Any? = decorViewGroup.getTag(loadingViewTagKey)
    when (tag) {
        null -> {
            val loadingView = LoadingDialog(this)

            loadingView.setDismissCallback(dismissCallback)

            loadingView.show()
            decorViewGroup.setTag(loadingViewTagKey, loadingView)
        }
        is LoadingDialog -> {
            // Each call replaces the earlier dismiss callback, with null when none is passed.
            tag.setDismissCallback(dismissCallback)
            if (tag.isShowing.not()) tag.show()
        }
        else -> {

        }
    }
}
