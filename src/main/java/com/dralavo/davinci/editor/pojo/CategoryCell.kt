/*
 * Gson-mapped category entry holding a name and a type, both possibly null.
 */
package com.dralavo.davinci.editor.pojo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryCell(
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: String?
)
