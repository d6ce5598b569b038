/*
 * Loads an effect description from a JSON file with Gson, holding a version string and a list of
 * timed filters; it can deep-copy them and find the filter whose Lua script name mentions
 * piccutsegmentation.
 */
package effect.data

import app.media.GsonUtils
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

data class OFEffectInfo(
    @SerializedName("ofversion")
    val ofVersion: String,

    @SerializedName("filter_list")
    val filterList: List<OFFilter>?,
) {
    fun deepCopy(): OFEffectInfo {
        return OFEffectInfo(
            ofVersion = ofVersion,
            filterList = filterList?.map { it.deepCopy() },
        )
    }

    fun indexOfPicCutSegmentation(): Int {
        if (filterList.isNullOrEmpty()) {
            return -1
        }

        // Returns the first match's index, or -1 when no filter matches, for example when every
        // extData or script name is null.
        return filterList.indexOfFirst {
            it.extData?.luaScriptName?.contains("piccutsegmentation") == true
        }
    }

    companion object {
        fun load(file: File): OFEffectInfo? {
            return try {
                InputStreamReader(FileInputStream(file)).use {
                    GsonUtils.fromReader(it, OFEffectInfo::class.java)
                }
            } catch (t: Exception) {
                // Any read or parse error yields null.
                t.printStackTrace()
                null
            }
        }
    }

}
