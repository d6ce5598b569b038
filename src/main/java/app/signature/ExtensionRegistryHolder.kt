/*
 * Creates two registries on load, passes the second to a setup call in init, and exposes only the
 * first.
 */
package app.signature

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.b_2

object ExtensionRegistryHolder {
    private val registry: b_2.b_3 = b_2.d_2.c()
    private val defaultRegistry: b_2.b_3 = b_2.d_2.c()

    fun getRegistry(): b_2.b_3 {
        return registry
    }

    init {
        b_2.d_2.b(defaultRegistry)
    }
}
