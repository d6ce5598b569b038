/*
 * Builds the query parameters for a config fetch. Constructor values and app and device details
 * read at construction are merged into one ordered string map. For each key, an entry in params
 * takes precedence.
 */
package tv.athena.config.manager.data

import android.os.Build

import tv.athena.config.manager.AppConfig
import tv.athena.util.AppMetaDataUtil
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.VersionUtil

class ConfigRequest(var bssCode:String  = AppConfig.mBssCode,

                         var bssVersion: Long = 0L,

                         var bssMode: String = "all",

                          var extendInfo: String? = "",

                          var params: Map<String, String>? = null) {



    /**
     * This value and the ones below are read once, when the object is created.
     * RuntimeInfo.sAppContext must already be set, or the !! throws.
     */
    private var version: String = VersionUtil.getLocalVer(RuntimeInfo.sAppContext!!).versionNameWithoutSnapshot

    private var client: String = "android"
    private var osVersion = Build.VERSION.RELEASE
    private var market: String = AppMetaDataUtil.getChannelID(RuntimeInfo.sAppContext!!)
    private var net: String = NetworkUtils.getNetworkName(RuntimeInfo.sAppContext!!)
    var model = Build.MODEL

    fun praseRequestMap(): Map<String, String> {

        val map:LinkedHashMap<String, String> = linkedMapOf<String, String>()

        // Each key takes the params value when one is present, and otherwise the field. For
        // example, params = {"net":"wifi"} sends "wifi" whatever net holds. Any params keys other
        // than these nine are not sent.
        map["bssCode"] =  params?.get("bssCode") ?: bssCode
        map["bssVersion"] =  params?.get("bssVersion") ?:bssVersion.toString()
        map["bssMode"] = params?.get("bssMode") ?: bssMode
        map["version"] = params?.get("version") ?: version
        map["client"] = params?.get("client") ?: client
        map["osVersion"] =  params?.get("osVersion") ?:osVersion
        map["market"] = params?.get("market") ?: market
        map["net"] =  params?.get("net") ?:net
        map["model"] = params?.get("model") ?:model

        return map;
    }
}
