/*
 * Defines the style keys that IntentPayloadRouter and PayloadClassifier return, plus a map from
 * each key to the PushCallbackHandler that handles it. Everything sits in one companion object, so
 * the parser, the keys and the handlers are created once and shared by every subclass and caller.
 * The classifiers extend this class only so they can call the getters without a prefix. The
 * @JvmStatic getters appear to Java as static methods.
 */
package app.push.payload

import com.google.gson.JsonParser
import com.midaza.push.processor.CustomPushStyle
import com.midaza.push.processor.MaterialPicCityStyleProcessor
import com.midaza.push.processor.MaterialPicStyleProcessor
import com.midaza.push.processor.MaterialProfileStyle
import com.midaza.push.processor.PushCallbackHandler
import com.midaza.push.processor.PushLogStyle
import com.midaza.push.processor.ScreenLockStyle
import com.midaza.push.processor.UrlNickNameStyle
import com.midaza.push.processor.VFlyStyle

open class PushConstants {
    companion object {
        /**
         * A single JsonParser is shared by both classifiers, and each one catches any exception
         * thrown by parse.
         */
        private val jsonParser = JsonParser()
        /**
         * This is the fallback key used when no rule matches. It maps to its own CustomPushStyle
         * instance, separate from the one for efox_style.
         */
        private val efoxCustom = "efox_custom"
        /**
         * Matching biz_type values are returned as the key unchanged. For example, biz_type
         * "material_pic_push" gives the key material_pic_push, which selects
         * MaterialPicStyleProcessor.
         */
        private val materialPicPush = "material_pic_push"
        private val profilePush = "profile_push"
        /**
         * This key maps to MaterialProfileStyle, the same handler type as profile_push, but with
         * its own instance.
         */
        private val locationPush = "location_push"
        private val picLocationPush = "pic_location_push"
        private val urlNickname = "url_nickname"
        private val efoxStyle = "efox_style"
        private val firebaseStyle = "firebase_style"
        /**
         * This key is chosen whenever the payload's screenPush is a JSON object, and that check
         * runs before the yypushskiplink and biz_type checks.
         */
        private val lockScreenStyle = "lock_screen_style"
        /**
         * This is the same literal the classifiers compare payload and bizPlatform against. Both
         * this key and firebase_style map to VFlyStyle instances.
         */
        private val vflyBizType = "vfly"
        private val logStyle = "log_style"

        // Style keys mapped to the processor that handles them
        private val processors: HashMap<String, PushCallbackHandler> = hashMapOf(
            efoxCustom to CustomPushStyle(),
            lockScreenStyle to ScreenLockStyle(),
            materialPicPush to MaterialPicStyleProcessor(),
            profilePush to MaterialProfileStyle(),
            locationPush to MaterialProfileStyle(),
            picLocationPush to MaterialPicCityStyleProcessor(),
            urlNickname to UrlNickNameStyle(),
            efoxStyle to CustomPushStyle(),
            firebaseStyle to VFlyStyle(),
            vflyBizType to VFlyStyle(),
            logStyle to PushLogStyle()
        )

        @JvmStatic
        fun getJsonParser(): JsonParser {
            return jsonParser
        }

        @JvmStatic
        fun getEfoxCustom(): String {
            return efoxCustom
        }

        @JvmStatic
        fun getMaterialPicPush(): String {
            return materialPicPush
        }

        @JvmStatic
        fun getProfilePush(): String {
            return profilePush
        }

        @JvmStatic
        fun getLocationPush(): String {
            return locationPush
        }

        @JvmStatic
        fun getPicLocationPush(): String {
            return picLocationPush
        }

        @JvmStatic
        fun getUrlNickname(): String {
            return urlNickname
        }

        @JvmStatic
        fun getEfoxStyle(): String {
            return efoxStyle
        }

        @JvmStatic
        fun getFirebaseStyle(): String {
            return firebaseStyle
        }

        @JvmStatic
        fun getLockScreenStyle(): String {
            return lockScreenStyle
        }

        @JvmStatic
        fun getVflyBizType(): String {
            return vflyBizType
        }

        @JvmStatic
        fun getLogStyle(): String {
            return logStyle
        }

        /**
         * Returns the mutable map itself, so any change a caller makes is seen by every
         * classifier. A key with no entry makes getProcessor return null.
         */
        @JvmStatic
        fun getProcessors(): HashMap<String, PushCallbackHandler> {
            return processors
        }
    }
}
