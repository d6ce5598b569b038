package com.dralavo.common

/**
 * 平台信息
 */
class AppIdentity(val appId : Int = 0, val userId : Long = 0,
                  val userAgent : String = "", val deviceId : String = "", val country : String = "")
