package mt.service.ad

import androidx.annotation.Keep

/**
 * One option (accept or decline) of a reward offer.
 */
@Keep
class ADRewardOptionConfig
