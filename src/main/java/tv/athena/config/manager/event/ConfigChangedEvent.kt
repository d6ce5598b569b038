/*
 * Sly message carrying a bssCode and its changed keys. hadChanged needs both the code and the key
 * to match.
 */
package tv.athena.config.manager.event

import android.text.TextUtils

import tv.athena.core.sly.SlyMessage

class ConfigChangedEvent(var bssCode : String,
                              var keys : List<String>) : SlyMessage {
    fun hadChanged(changeBssCode:String, key:String):Boolean {
        return TextUtils.equals(changeBssCode, this.bssCode) && keys.contains(key);
    }
}
