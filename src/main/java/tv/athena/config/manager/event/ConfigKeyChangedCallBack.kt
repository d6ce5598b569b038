/*
 * Callback invoked with a string when a registered config key changes.
 */
package tv.athena.config.manager.event

interface ConfigKeyChangedCallBack {
    fun keyChanged(valuse:String);
}
