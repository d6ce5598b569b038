/*
 * Forwards statistics callbacks to Firebase Analytics and adds device fields to every event. Each
 * callback builds a Bundle and passes it to logEvent, which adds the hdid, country and region
 * strings before logging.
 */
package analytics

import android.content.Context
import android.os.Bundle
import app.stats.StatsListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.dralavo.commonutil.system.RuntimeContext
import com.fenlatra.util.DeviceInfo

class EventLogger(context: Context) : StatsListener {
    val analytics = FirebaseAnalytics.getInstance(context)
    override fun onEventWithLabel(event: String, label: String?) {
        logContentEvent(RuntimeContext.getContext(), event, label)
    }

    /**
     * Map entries become string parameters. sep is stored with the event name as its key, and only
     * when prop has at least one entry. A null or empty map therefore logs only the device fields.
     */
    override fun onEventWithMap(event: String, sep: String?, prop: HashMap<String, String>?) {
        val bundle = Bundle()
        if (prop != null && prop.size > 0) {
            for (entry in prop.entries) {
                bundle.putString(entry.key, entry.value)
            }
            if (sep != null) {
                bundle.putString(event,sep)
            }
        }

        logEvent(event, bundle)
    }

    fun addDeviceInfo(bundle: Bundle): Bundle {
        bundle.putString("hdid", DeviceInfo.getWellatoId())
        bundle.putString("country", DeviceInfo.getCountry())
        bundle.putString("region", DeviceInfo.getServerRegion())
        return bundle
    }

    /**
     * A null bundle is replaced by an empty one. event must be non-null or the !! throws.
     */
    fun logEvent(event: String?, bundle: Bundle?) {
        var bundle: Bundle? = bundle
        if (bundle == null) {
            bundle = Bundle()
        }
        addDeviceInfo(bundle!!)
        analytics.logEvent(event!!, bundle)
    }


    /**
     * The context argument is ignored, so the event carries only the device fields.
     */
    fun logSimpleEvent(context: Context?, key: String) {
        logEvent(key, null)
    }

    fun logContentEvent(context: Context?, key: String, content: String?) {
        val bundle = Bundle()
        bundle.putString("content", content)
        logEvent(key, bundle)
    }

    override fun onEvent(event: String) {
        logSimpleEvent(RuntimeContext.getContext(), event)
    }

    /**
     * Lifecycle callbacks do no work here.
     */
    override fun onResume(context: Context?) {

    }

    override fun onPause(context: Context?) {

    }
}
