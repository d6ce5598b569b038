/*
 * Gson model for a filter's extra data; each field may be absent, so all are nullable.
 */
package effect.data

import com.google.gson.annotations.SerializedName

data class ExtData(
    @SerializedName("luaScriptName")
    val luaScriptName: String?,
    @SerializedName("filterDir")
    val filterDir: String?,
    @SerializedName("shareLuaState")
    val shareLuaState: Boolean?,
)
