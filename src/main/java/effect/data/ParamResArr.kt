/*
 * Gson model pairing the effect list with the list without mask; either may be absent and stays
 * null.
 */
package effect.data

import com.google.gson.annotations.SerializedName

data class ParamResArr(
    @SerializedName("EffectList")
    var ofEmbedEffectWrapper: OFEmbedEffectWrapper? = null,

    @SerializedName("EffectListWithoutMask")
    var ofEmbedEffectWithoutMaskWrapper: OFEmbedEffectWrapper? = null,
)
