package app.push.payload

import android.content.Intent
import android.text.TextUtils
import com.google.gson.JsonObject
import com.midaza.push.processor.PushCallbackHandler

/**
 * Router for extracting payload information from an Android Intent.
 *
 * This class is designed to work with Android Intent objects,
 * selecting the appropriate push callback processor based on intent data.
 *
 * Use this when working directly with Android Intents.
 */
class IntentPayloadRouter : PushConstants() {

    /**
     * Returns null only for an empty payload extra. A missing extra or null intent gives the vfly
     * key, and unparsable or unmatched JSON gives the efox_custom key.
     */
    fun getStyleKey(intent: Intent?): String? {
        val style: String?
        if (intent != null && intent.hasExtra("payload")) {
            val payload = intent.getStringExtra("payload")
            if (TextUtils.isEmpty(payload)) {
                return null
            }
            // The bare string "vfly" maps to the firebase style, not the vfly biz type.
            if ("vfly" == payload) {
                return getFirebaseStyle()
            }
            var json: JsonObject? = null
            // Non-JSON or non-object payloads leave json null and fall through to the efox_custom
            // default.
            try {
                json = getJsonParser().parse(payload).getAsJsonObject()
            } catch (ignored: Exception) {
            }
            // yypushskiplink is checked before bizPlatform here, the reverse of PayloadClassifier,
            // so a payload with both gives efox_style here but vfly there.
            if (json != null && json.has("yypushskiplink")) {
                return getEfoxStyle()
            } else {
                //适配Vfly
                val plat = if (json != null) {
                     // A bizPlatform that is not a primitive, such as null, an object or an array,
                     // gives null.
                     json["bizPlatform"]?.takeIf { it.isJsonPrimitive }?.asString
                } else {
                    null
                }
                if ("vfly" == plat) {
                    return getVflyBizType()
                }
            }
            style = getEfoxCustom()
        } else {
            // No payload extra: handled as a vfly push
            style = getVflyBizType()
        }

        return style
    }

    /**
     * Null when the style key is null; never null otherwise, because every key returned by
     * getStyleKey is registered.
     */
    fun getProcessor(intent: Intent?): PushCallbackHandler? {
        val style = getStyleKey(intent)
        if (style != null) {
            return getProcessors()[style]
        }
        return null
    }
}
