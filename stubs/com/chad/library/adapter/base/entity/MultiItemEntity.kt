// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served; Central has only 3.x/4.x with another API):
// the members that the app's adapters use.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
