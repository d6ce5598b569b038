/*
 * Describes one feedback submission for Gson, with JSON keys fixed by @SerializedName; every field
 * is nullable, and @Keep keeps the class from being removed or renamed.
 */
package com.fenlatra.feedback.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FeedbackRequestBody(
        @SerializedName("feedbackType") val feedbackType: String?,
        @SerializedName("contact") val contact: String?,
        @SerializedName("content") val content: String?,
        @SerializedName("logUrl") val logUrl: String?,
        @SerializedName("images") val images: ArrayList<String>?,
)
