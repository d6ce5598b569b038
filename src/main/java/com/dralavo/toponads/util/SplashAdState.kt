/*
 * Holds one ad id's splash ad, its pending-load flag, load time and showing flag.
 */
package com.dralavo.toponads.util

import com.drarorex.splashad.api.TYSplashAd

class SplashAdState {
    var loaded = false
    var loadTime: Long = 0L
    var splashAd: TYSplashAd? = null
    var showing = false
}
