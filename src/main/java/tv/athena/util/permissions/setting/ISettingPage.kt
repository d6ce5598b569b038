package tv.athena.util.permissions.setting

/** A settings screen for the app; start is false when no screen could be opened. */
interface ISettingPage {
    fun start(requestCode: Int): Boolean
}
