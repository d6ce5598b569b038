package tv.athena.util.infix

import android.view.View

/**
 * 扩展view点击方法
 * @param listener Function1<View, Unit>
 */
fun View.click(listener: (View) -> Unit) {
    // The lambda receives the clicked view, so one listener can serve several views.
    this.setOnClickListener { listener.invoke(it) }
}
