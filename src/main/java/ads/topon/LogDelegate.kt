/*
 * Forwards debug and info log calls to the logger held by AdConfigHolder, dropping them while none
 * is set.
 */
package ads.topon

import adcore.AdConfigHolder
import adcore.DebugLogger

object LogDelegate : DebugLogger {
    val instance: LogDelegate
        get() = this

    override fun debug(tag: String, msg: String) {
        AdConfigHolder.debugLogger?.debug(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        AdConfigHolder.debugLogger?.info(tag, msg)
    }
}
