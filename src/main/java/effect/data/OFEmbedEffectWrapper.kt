/*
 * Gson model for a group of embedded effect resources: a type, a count and a list of resource
 * names.
 */
package effect.data

import com.google.gson.annotations.SerializedName

data class OFEmbedEffectWrapper(
    @SerializedName("resType")
    val resType: Int,
    @SerializedName("resCount")
    var resCount: Int,
    @SerializedName("resNames")
    var resNames: List<String>?,
)
