/*
 * Gson-mapped group of category cells, paired with a source type string.
 */
package com.dralavo.davinci.editor.pojo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryItem(

    @SerializedName("source_type")
    val sourceType: String?,

    @SerializedName("cates")
    val cates: List<CategoryCell>?

)
