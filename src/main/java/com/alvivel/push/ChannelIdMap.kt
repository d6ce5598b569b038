/*
 * A fixed lookup from push channel names to integer ids, filled at construction.
 */
package com.alvivel.push

class ChannelIdMap : HashMap<String, Int>() {
    init {
        put("Xiaomi", 3)
        put("Umeng", 4)
        put("HUAWEI", 5)
        put("FCM", 6)
        put("OPPO", 7)
        put("vivo", 8)
    }
}
