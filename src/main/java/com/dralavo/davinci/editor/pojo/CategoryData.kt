/*
 * Gson-mapped wrapper whose list of category groups defaults to null.
 */
package com.dralavo.davinci.editor.pojo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryData(

    @SerializedName("list")
    var list: List<CategoryItem>? = null

)
