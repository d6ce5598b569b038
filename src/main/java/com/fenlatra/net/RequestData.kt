/*
 * Header values for every request; only country is mutable, so setCountry updates it in place.
 */
package com.fenlatra.net

data class RequestData(
    val version: String,
    val versionCode: String,
    val os: String,
    val sysCountry: String,
    val language: String,
    val uid: String,
    val appName: String,
    val deviceId: String,
    var country: String,
    val machine: String,
    val sysVersion: String,
    val ua: String
)
