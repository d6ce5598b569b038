/*
 * A scroll listener whose only work is logging at error level under the tag "TAG": one line per
 * scroll-state change, and one per scroll with its distance.
 */
package com.dralavo.davinci.editor

import android.util.Log

import dragdrop.ListScrollListener

class EditListScrollLogger : ListScrollListener {
    override fun onListScrollStateChanged(scrollState: ListScrollListener.ScrollState) {
        Log.e("TAG", "onListScrollStateChanged")
    }

    override fun onListScrolled(scrollDirection: ListScrollListener.ScrollDirection, distance: Int) {
        Log.e("TAG", "onListScrolled  distance:$distance")
    }
}
