/*
 * Wraps a private string-keyed HashMap; data-class equality compares its contents.
 */
package app.billing2

import java.util.HashMap

internal data class Registry(
    private val map: MutableMap<String, Any?> = HashMap()
)
