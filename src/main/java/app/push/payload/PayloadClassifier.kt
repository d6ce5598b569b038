package app.push.payload

import com.google.gson.JsonObject
import com.midaza.push.processor.PushCallbackHandler
import tv.athena.klog.api.KLog

/**
 * Classifier for push notification payloads from various providers.
 *
 * <p>This class analyzes the payload content to determine the appropriate style key
 * and returns the corresponding push callback processor.
 *
 * <p>Supported payload formats include VFly, EFox, Firebase, and various
 * custom push styles based on biz_type field.</p>
 */
class PayloadClassifier : PushConstants() {

    /**
     * Log tag keeps the name PayloadProcessor.
     */
    private val tag = "PayloadProcessor"

    /**
     * Determines the style key from a raw payload string.
     *
     * <p>This method analyzes the raw payload string and extracts the appropriate
     * style identifier for processor selection. It handles various payload formats
     * including JSON structures with different field patterns.
     *
     * <p>The classification logic follows this priority:
     * <ol>
     *   <li>Firebase style (payload equals "vfly")</li>
     *   <li>VFly business type (bizPlatform field equals "vfly")</li>
     *   <li>Lock screen style (screenPush field present)</li>
     *   <li>EFox style (yypushskiplink field)</li>
     *   <li>Material picture push (biz_type = material_pic_push)</li>
     *   <li>Profile push (biz_type = profile_push)</li>
     *   <li>Location push (biz_type = location_push)</li>
     *   <li>Picture location push (biz_type = pic_location_push)</li>
     *   <li>URL nickname (biz_type = url_nickname)</li>
     *   <li>Log style (biz_type = log_style)</li>
     *   <li>EFox custom (default fallback)</li>
     * </ol>
     * </p>
     *
     * @param payload raw push notification payload string to analyze
     * @return style key string identifying the payload format
     */
    fun resolveStyleKey(payload: String): String {
        if ("vfly" == payload) {
            return getFirebaseStyle()
        }

        var root: JsonObject? = null
        try {
            // Any parse failure, or JSON that is not an object, leaves root null, so only the
            // final default can match.
            root = getJsonParser().parse(payload).getAsJsonObject()
        } catch (ignored: Exception) {
        }
        val vflyBizType: String? = if (root != null) {
                // Non-primitive values, including JSON null, are treated as absent.
                root["bizPlatform"]?.takeIf { it.isJsonPrimitive }?.asString
            }
            else {
                null
            }

        if (vflyBizType == "vfly") {
            return getVflyBizType()
        } else {

            val screenPushStr:JsonObject? = if (root != null) {
                    // A screenPush that is not an object is treated as absent. Any object,
                    // even an empty one, selects lock screen.
                    root["screenPush"]?.takeIf { it.isJsonObject }?.asJsonObject
                }
                else {
                    null
                }
            // Logged on every call that gets past the vfly checks.
            KLog.i(tag, "xyz screenPushStr = $screenPushStr")

            if (screenPushStr != null) {
                return getLockScreenStyle()
            } else {
                if (root != null && root.has("yypushskiplink")) {
                    return getEfoxStyle()
                } else {
                    val bizType: String? = if (root != null) {
                            // Each biz_type value that matches a constant is returned as its own
                            // style key, so these values must stay equal to the processor map
                            // keys.
                            root["biz_type"]?.takeIf { it.isJsonPrimitive }?.asString
                        }
                        else {
                            null
                        }
                    if (bizType == getMaterialPicPush()) {
                        return getMaterialPicPush()
                    }
                    val bizType1: String? = if (root != null) {
                            root["biz_type"]?.takeIf { it.isJsonPrimitive }?.asString
                        }
                        else {
                            null
                        }
                    if (bizType1 == getProfilePush()) {
                        return getProfilePush()
                    }
                    val bizType2: String? = if (root != null) {
                            root["biz_type"]?.takeIf { it.isJsonPrimitive }?.asString
                        }
                        else {
                            null
                        }
                    if (bizType2 == getLocationPush()) {
                        return getLocationPush()
                    }
                    val bizType3: String? = if (root != null) {
                            root["biz_type"]?.takeIf { it.isJsonPrimitive }?.asString
                        }
                        else {
                            null
                        }
                    if (bizType3 == getPicLocationPush()) {
                        return getPicLocationPush()
                    }
                    val bizType4: String? = if (root != null) {
                            root["biz_type"]?.takeIf { it.isJsonPrimitive }?.asString
                        }
                        else {
                            null
                        }
                    if (bizType4 == getUrlNickname()) {
                        return getUrlNickname()
                    }
                    val bizType5: String? = if (root != null) {
                            root["biz_type"]?.takeIf { it.isJsonPrimitive }?.asString
                        }
                        else {
                            null
                        }
                    if (bizType5 == getLogStyle()) {
                        return getLogStyle()
                    }
                }
            }
        }
        // Fallback for unparsable payloads and for any unknown or absent biz_type.
        return getEfoxCustom()
    }

    /**
     * Gets the appropriate PushCallbackHandler for a given payload string.
     *
     * This method resolves the style key and returns the corresponding
     * processor from the processor registry.
     *
     * @param payload The payload string to process
     * @return The PushCallbackHandler instance for this payload, or null
     *         if no processor can be found
     */
    fun getProcessor(payload: String): PushCallbackHandler? {
        // The result is always a registered key, so null only appears if the map was changed
        // through getProcessors.
        val style = resolveStyleKey(payload)
        return getProcessors()[style]
    }

    companion object
}
