/*
 * Receives the header data and later country updates; country may be null.
 */
package com.fenlatra.net

interface RequestInitializer {
    fun setRequestData(requestData: RequestData)
    fun setCountry(country: String?)
}
