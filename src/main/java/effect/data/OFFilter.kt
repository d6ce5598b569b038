/*
 * Gson model of one filter's time span and its extra data.
 */
package effect.data

import com.google.gson.annotations.SerializedName

data class OFFilter(
    @SerializedName("beginTime")
    val beginTime: Long,
    @SerializedName("endTime")
    val endTime: Long,
    @SerializedName("ext_data")
    val extData: ExtData?
) {
    /**
     * The copy gets its own ExtData instance, so replacing fields on it does not touch the source.
     */
    fun deepCopy(): OFFilter {
        return OFFilter(
            beginTime = beginTime,
            endTime = endTime,
            extData = extData?.copy()
        )
    }
}
