/*
 * Holds two ADRewardOptionConfig values, named positive and negative, as one immutable pair.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ADRewardConfig(val positive: ADRewardOptionConfig, val negative: ADRewardOptionConfig)
