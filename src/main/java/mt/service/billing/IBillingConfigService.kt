/*
 * Declares accessors for billing configuration: current and history sku ids, Play Billing and
 * proxy settings as strings, intro and free-try text lists, a sub style number and a free-try
 * flag. setBillingConfig supplies a BillingConfig.
 */
package mt.service.billing

import androidx.annotation.Keep

import app.billing.BillingConfig

@Keep
interface IBillingConfigService {
    fun getCurrentSkuId():String
    fun getHistorySkuId():String
    fun getPlaybillingConfig():String
    fun getPlayBillingBase64EncodePublicKey():String
    fun getProxyConfig():String
    fun getThirdPartyBillingConfig():String
    fun getStyle2IntroTextList():List<String>
    fun getVideoSort():String
    fun getFreeTryIntfoTextList():List<String>
    fun getSubStyle():Int
    fun showFrreTry():Boolean
    fun setBillingConfig(config: BillingConfig)
}
