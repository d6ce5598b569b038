/*
 * Fragment shortcuts that forward to the FragmentActivity loading-dialog helpers, skipped while
 * the fragment is not added because requireActivity would throw.
 */
package app.ui

import androidx.fragment.app.Fragment

/**
 * 隐藏所有页面的加载框
 */
internal fun Fragment.dismissLoading() {
    if (isAdded) {
        requireActivity().dismissLoading()
    }
}

/**
 * 显示加载框
 */
internal fun Fragment.showLoading(
) {
    if (isAdded) {
        requireActivity().showLoading()
    }
}

/**
 * 显示加载框
 */
internal fun Fragment.showLoading(
    dismissCallback: ((cancelable: Int) -> Unit)?
) {
    if (isAdded) {
        requireActivity().showLoading(dismissCallback)
    }
}
