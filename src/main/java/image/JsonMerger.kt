package image

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Writes a text into an effect JSON document at each key path. A key is a string of object names
 * and array indexes joined by dots, e.g. "layers.0.text"; keys of any other form, and paths that
 * don't exist in the document, are skipped.
 */
object JsonMerger {

    fun merge(text: String, doc: JsonElement, keys: JsonArray): JsonElement {
        for (key in keys) {
            if (!key.isJsonPrimitive) continue
            val parts = key.asString.split('.')
            var node: JsonElement? = doc
            for (part in parts.dropLast(1)) {
                node = child(node, part) ?: break
            }
            val last = parts.last()
            when {
                node is JsonObject && node.has(last) -> node.add(last, JsonPrimitive(text))
                node is JsonArray && last.toIntOrNull() in 0 until node.size() -> node.set(last.toInt(), JsonPrimitive(text))
            }
        }
        return doc
    }

    private fun child(node: JsonElement?, part: String): JsonElement? = when (node) {
        is JsonObject -> node.get(part)
        is JsonArray -> part.toIntOrNull()?.takeIf { it in 0 until node.size() }?.let { node.get(it) }
        else -> null
    }
}
