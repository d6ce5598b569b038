package com.yy.bimodule.resourceselector.resource

import com.yy.bimodule.resourceselector.resource.loader.LocalResource

/** The tab fragments hand a tapped item to their parent through this. */
interface FragmentCallback {
    fun onItemSelectorClick(res: LocalResource, pos: Int, excludedPart: String)
}
