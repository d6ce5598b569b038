/*
 * Gson-mapped page of materials with total item and page counts and the item list, every field
 * nullable.
 */
package com.dralavo.davinci.editor.pojo

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MaterialList(
    @SerializedName("totalCount")
    var totalCount: Int? = null,

    @SerializedName("totalPageCount")
    var totalPageCount: Int? = null,

    @SerializedName("list")
    var list: List<MaterialItem>? = null
)
