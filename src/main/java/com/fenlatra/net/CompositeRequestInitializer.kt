/*
 * Forwards each setCountry and setRequestData call to every registered initializer. Registrations
 * sit in a hash set, so a duplicate instance is kept once and call order is unspecified.
 */
package com.fenlatra.net

object CompositeRequestInitializer : RequestInitializer {
    private val initializers: MutableSet<RequestInitializer> = hashSetOf()

    override fun setCountry(country: String?) {
        initializers.forEach { it.setCountry(country) }
    }

    override fun setRequestData(requestData: RequestData) {
        initializers.forEach { it.setRequestData(requestData) }
    }

    fun addInitializer(headerInit: RequestInitializer) {
        initializers.add(headerInit)
    }
}
