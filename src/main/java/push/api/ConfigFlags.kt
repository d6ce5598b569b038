/*
 * Three values read from the push config: visibility, enablement and a type code.
 */
package push.api

interface ConfigFlags {
    fun isVisible(): Boolean
    fun isEnabled(): Boolean
    fun getType(): Int
}
