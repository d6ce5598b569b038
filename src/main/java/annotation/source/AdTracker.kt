/*
 * Builds ad lifecycle events as string maps and reports them through the AnalyticsSink from
 * AdConfigHolder. Each track method returns early on a null or empty ad id, clears the shared map,
 * adds key2 when the id is in the key table, sets key3 and key4, and then reports. The
 * request-result and show events mark success with key1 "1" and failure with "2".
 */
package annotation.source

import android.text.TextUtils
import adcore.AdConfigHolder

object AdTracker {
    private var reporter: AnalyticsSink? = null
    private var adKeys: HashMap<String, String> = HashMap()
    /**
     * Every call reuses this one map instance and passes it to the sink, so its contents last only
     * until the next track call clears it.
     */
    private var eventParams: HashMap<String, String?> = HashMap()

    init {
        // Runs on first use of the object, and AdConfigHolder must already return a sink with keys
        // at that point, or the non-null assertion throws.
        adKeys = AdConfigHolder.getAnalyticsSink()?.getKeys()!!
        reporter = AdConfigHolder.getAnalyticsSink()
    }

    fun trackRequest(adId: String?) {
        if (TextUtils.isEmpty(adId)) {
            return
        }

        eventParams.clear()

        if (adKeys.containsKey(adId)) {
            eventParams["key2"] = adKeys[adId]
        }

        eventParams["key3"] = "TopOn"
        eventParams["key4"] = adId!!

        reporter?.report("AdRequest", eventParams)
    }

    fun trackRequestSuccess(adId: String?) {
        if (TextUtils.isEmpty(adId)) {
            return
        }

        eventParams.clear()

        eventParams["key1"] = "1"

        if (adKeys.containsKey(adId)) {
            eventParams["key2"] = adKeys[adId]
        }

        eventParams["key3"] = "TopOn"
        eventParams["key4"] = adId!!

        reporter?.report("AdRequestResult", eventParams)
    }

    fun trackRequestFailure(adId: String?, key5Value: String?, key6Value: String?) {
        if (TextUtils.isEmpty(adId)) {
            return
        }

        eventParams.clear()
        eventParams["key1"] = "2"

        if (adKeys.containsKey(adId)) {
            eventParams["key2"] = adKeys[adId]
        }

        eventParams["key3"] = "TopOn"
        eventParams["key4"] = adId!!
        // key5 and key6 carry failure details from the caller and may be null.
        eventParams["key5"] = key5Value
        eventParams["key6"] = key6Value

        reporter?.report("AdRequestResult", eventParams)
    }

    fun trackShowSuccess(adId: String?, map: Map<String, Any?>?) {
        if (TextUtils.isEmpty(adId)) {
            return
        }

        eventParams.clear()

        eventParams["key1"] = "1"

        if (adKeys.containsKey(adId)) {
            eventParams["key2"] = adKeys[adId]
        }

        eventParams["key3"] = "TopOn"
        eventParams["key4"] = adId!!

        // Extra entries go in after the fixed keys, so a map entry named key3 replaces "TopOn",
        // and a null value is stored as an empty string.
        map?.forEach { (t, u) ->
            val s = u?.toString() ?: ""
            eventParams[t] = s
        }

        reporter?.report("AdShow", eventParams)
    }

    fun trackShowFailure(adId: String?, errorCode: String, key6Value: String?) {
        if (TextUtils.isEmpty(adId)) {
            return
        }

        eventParams.clear()
        eventParams["key1"] = "2"

        if (adKeys.containsKey(adId)) {
            eventParams["key2"] = adKeys[adId]
        }

        eventParams["key3"] = "TopOn"
        eventParams["key4"] = adId!!
        eventParams["key5"] = errorCode
        eventParams["key6"] = key6Value

        reporter?.report("AdShow", eventParams)
    }

    fun trackClick(adId: String?) {
        if (TextUtils.isEmpty(adId)) {
            return
        }

        eventParams.clear()

        if (adKeys.containsKey(adId)) {
            eventParams["key2"] = adKeys[adId]
        }

        eventParams["key3"] = "TopOn"
        eventParams["key4"] = adId!!

        reporter?.report("AdClick", eventParams)
    }
}
