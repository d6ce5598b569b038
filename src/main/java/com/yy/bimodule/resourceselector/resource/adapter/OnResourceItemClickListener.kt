package com.yy.bimodule.resourceselector.resource.adapter

import android.util.SparseArray
import android.view.View

interface OnResourceItemClickListener {
    fun onItemClick(view: View, position: Int, depends: SparseArray<String>?)
}
