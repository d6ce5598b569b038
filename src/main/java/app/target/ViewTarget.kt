/*
 * Adds access to a typed target View to the drawable load callbacks.
 */
package app.target

import android.view.View

interface ViewTarget  <T:View>:DrawableCallback{
    class ViewHolder

    fun getView(): T

}
