/*
 * Editing view for short-video content that inherits all player UI behaviour from StandardVodView;
 * its completion override only passes the call to the parent.
 */
package com.dralavo.videocropper.view

import android.content.Context
import android.util.AttributeSet
import com.dralavo.vod.ui.StandardVodView

/**
 * 短视轨内容编辑自定义view
 */
open class VideoCropView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : StandardVodView(context, attrs, defStyleAttr) {

    override fun onPlayerPlayCompletion(position: Long, duration: Long) {
        super.onPlayerPlayCompletion(position, duration)
    }

}
