/*
 * Describes one ad unit by id and type; noizzAdWeight defaults to 0 and style defaults to -1.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ServerADItem(val adUnitId: String, val adType: Int,val noizzAdWeight:Int=0, val style: Int=-1)
