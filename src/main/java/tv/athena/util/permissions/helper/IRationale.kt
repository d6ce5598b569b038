package tv.athena.util.permissions.helper

import android.content.Context
import tv.athena.util.permissions.request.IRequestExecutor

/** Explains a request before it is made; the executor then goes on with it or cancels it. */
interface IRationale<T> {
    fun showRationale(context: Context, data: T, executor: IRequestExecutor)
}
