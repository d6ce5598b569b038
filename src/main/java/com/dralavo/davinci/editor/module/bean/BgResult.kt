/*
 * Gson-mapped page of background items: a total count plus a list that stays null when absent.
 */
package com.dralavo.davinci.editor.module.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BgResult : Serializable {
    @SerializedName("totalCount")
    var totalCount: Int = 0

    @SerializedName("list")
    var list: ArrayList<BgItem>? = null

    fun placeholder(n: Int) {

    }
}
