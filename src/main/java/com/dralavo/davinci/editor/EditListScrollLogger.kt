package com.dralavo.davinci.editor

import android.util.Log

import com.dralavo.davinci.widget.dragdropswiperecyclerview.listener.OnListScrollListener

class EditListScrollLogger : OnListScrollListener {
    /**
     * Both callbacks only log under a fixed tag; the state, direction and distance are otherwise
     * ignored.
     */
    override fun onListScrollStateChanged(scrollState: OnListScrollListener.ScrollState) {
        Log.e("TAG", "onListScrollStateChanged")
    }

    override fun onListScrolled(scrollDirection: OnListScrollListener.ScrollDirection, distance: Int) {
        Log.e("TAG", "onListScrolled  distance:$distance")
    }
}
