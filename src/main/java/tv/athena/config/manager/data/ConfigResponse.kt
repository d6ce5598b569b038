package tv.athena.config.manager.data

import java.io.Serializable

/**
 * The config server's answer for one bss code (kept as the cache file too): the key/value
 * configs, the keys deleted, extra info, and the bss version and mode it describes.
 */
class ConfigResponse() : Serializable {
    var result: Int = 0
    var configs: MutableMap<String, String> = HashMap()
    var deletes: MutableList<String> = ArrayList()
    var extendInfo: Map<String, String> = HashMap()
    var bssCode: String = ""
    var bssMode: String = ""
    var bssVersion: Long = 0L

    constructor(other: ConfigResponse) : this() {
        result = other.result
        configs = HashMap(other.configs)
        deletes = ArrayList(other.deletes)
        extendInfo = HashMap(other.extendInfo)
        bssCode = other.bssCode
        bssMode = other.bssMode
        bssVersion = other.bssVersion
    }
}
