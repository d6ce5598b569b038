package tv.athena.util.permissions.setting

/** Told when the user comes back from a settings screen the request opened. */
interface IRequestSettingCallback {
    fun onFromSettingReturn()
}
