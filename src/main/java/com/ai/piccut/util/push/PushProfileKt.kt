/*
 * Reads the saved simple user profile JSON from preferences and parses it with Gson, giving null
 * when nothing is stored or parsing fails.
 */
package com.ai.piccut.util.push

import android.text.TextUtils
import com.google.gson.Gson
import com.dralavo.commonutil.util.PreferenceUtil
import com.melvirex.vfly.bean.PushSimpleUserProfile

fun loadSimpleProfile(): PushSimpleUserProfile? {
    val value = PreferenceUtil.getString("simple_profile", "")
    return try {
        if (TextUtils.isEmpty(value)) null else Gson().fromJson(
            value,
            PushSimpleUserProfile::class.java
        )
    } catch (ignored: Exception) {
        null
    }
}
