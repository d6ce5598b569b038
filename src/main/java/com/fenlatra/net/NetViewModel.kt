/*
 * Lets ViewModel subclasses get services from the shared default-URL Retrofit.
 */
package com.fenlatra.net

import androidx.lifecycle.ViewModel

open class NetViewModel : ViewModel() {

    fun <T> createService(service: Class<T>): T {
        return NetApiCreator.createService(service)
    }
}
