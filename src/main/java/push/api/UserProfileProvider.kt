/*
 * Returns a non-null simple user profile for the push code.
 */
package push.api

import com.melvirex.vfly.bean.PushSimpleUserProfile

interface UserProfileProvider {
    fun getSimpleUserProfile(): PushSimpleUserProfile
}
