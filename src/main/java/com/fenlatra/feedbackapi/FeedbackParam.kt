/*
 * Carries the input for opening feedback as a Parcelable value.
 */
package com.fenlatra.feedbackapi

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Defaults apply when a caller omits a field: from is -1 and materialId is null.
 */
@Keep
@Parcelize
data class FeedbackParam(
    val from: Int = -1,
    val materialId: String? = null
) : Parcelable
