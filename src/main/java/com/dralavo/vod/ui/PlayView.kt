package com.dralavo.vod.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dralavo.vod.R

/** The play button over a video: shows the play sign while the video is paused. */
class PlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        pause()
    }

    fun pause() {
        setImageResource(R.drawable.vod_play)
    }
}
