/*
 * Supplies a context, a millisecond timeout and an enabled flag.
 */
package app.environment

import android.content.Context

interface AppEnvironment {

    object Defaults

    object Constants

    fun getContext(): Context

    fun getTimeoutMillis(): Long

    fun isEnabled(): Boolean

}
