/*
 * Wraps Gson to convert objects to and from JSON text or UTF-8 bytes. Each call builds a fresh
 * Gson instance with default settings.
 */
package tv.athena.util

import com.google.gson.Gson

import java.lang.reflect.Type
import java.nio.charset.Charset

import kotlin.jvm.JvmStatic

object JsonParser {
    @JvmStatic
    fun <T> parseObject(jsonStr: String, clazz: Class<T>): T? {
        return Gson().fromJson(jsonStr, clazz)
    }

    @JvmStatic
    fun toJSONString(any: Any): String? {
        return Gson().toJson(any)
    }

    @JvmStatic
    fun <T> parseObject(byteArray: ByteArray, clazz: Class<T>): T? {
        // Decodes the bytes as UTF-8 before parsing.
        return Gson().fromJson(
            String(
                byteArray,
                Charset.forName("utf-8")
            ), clazz
        )
    }

    /**
     * Accepts a Type so generic targets, such as a list of some class, keep their element type.
     */
    @JvmStatic
    fun <T> parseObject(jsonStr: String, type: Type): T? {
        return Gson().fromJson<T>(jsonStr, type)
    }
}
