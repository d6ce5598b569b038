package tv.athena.util.permissions.setting

import tv.athena.util.permissions.helper.Action

/**
 * Builder for opening the app's system settings page, with an optional callback for when the user
 * comes back.
 */
interface ISettingRequest {

    /**
     * Called when return from the setting page
     *
     * Notice: may not the final Result,
     * Because maybe the permission is refused by the person who use the App. :(
     */
    fun onReturn(returnAction: Action<Unit>): ISettingRequest

    /**
     * Start request for permission
     */
    fun start()
}
