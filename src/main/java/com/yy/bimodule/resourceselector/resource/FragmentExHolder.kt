package com.yy.bimodule.resourceselector.resource

import com.yy.bimodule.resourceselector.resource.loader.LocalResource

/** What the gallery asks of its current tab fragment. */
interface FragmentExHolder {
    fun resNoExitForMove(pos: Int)
    fun getCameraResItem(): LocalResource?
    fun onBackPressed(): Boolean
    fun onRestart()
}
