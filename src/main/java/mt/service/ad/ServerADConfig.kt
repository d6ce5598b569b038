/*
 * Describes an ad entry by id, with a show flag, a noizzAdWeight that defaults to 0, and a
 * nullable array of nullable items.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ServerADConfig(val id: Int, val show: Boolean,val noizzAdWeight:Int=0,val adItems:Array<ServerADItem?>?)
