/*
 * Builds a push user profile from MainService's simpleUserProfile. When the service or profile is
 * missing, it still returns a profile whose name and both avatar fields are null, and it never
 * returns null itself.
 */
package com.alvivel.push

import com.alvivel.push.api.MainService
import com.melvirex.vfly.bean.PushSimpleUserProfile
import push.api.UserProfileProvider
import tv.athena.core.axis.Axis

class SimpleUserProfileProvider : UserProfileProvider {
    override fun getSimpleUserProfile(): PushSimpleUserProfile {
        Axis.getService(MainService::class.java)?.simpleUserProfile.let { simpleUserProfile ->
            return PushSimpleUserProfile(
                simpleUserProfile?.name,
                simpleUserProfile?.avatarLocalPath,
                simpleUserProfile?.avatarOriginUrl
            )
        }
    }
}
