/*
 * Untitled screen that loops a bundled raw video and closes when the user taps the got-it button.
 * The video position is saved on pause and restored on resume. Playback is stopped when the
 * activity is destroyed.
 */
package com.dralavo.davinci

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.VideoView
import com.dralavo.davinci.util.LogUtil

class DavinciGuideActivity : Activity() {

    /**
     * Playback position in milliseconds, captured in onPause; it stays 0 until the first pause, so
     * the first resume seeks to the start.
     */
    private var savedPosition = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must come before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.de_activity_davinci_guide)

        setupButtons()
        setupVideo()
    }

    private fun setupButtons() {
        findViewById<View>(R.id.btnGotIt).setOnClickListener {

            try {
                // Falls back to finish() if back handling throws.
                onBackPressed()
            } catch (e: Exception) {
                finish()
            }
        }
    }

    private fun setupVideo() {
        // Builds an android.resource URI from this package name and the raw resource id.
        val guideVideo = "android.resource://$packageName/${R.raw.de_guide}"

        findViewById<VideoView>(R.id.videoView).apply {
            setVideoURI(Uri.parse(guideVideo))
            setZOrderOnTop(true)
            // Looping is enabled once the video is prepared, so the guide replays without user
            // action.
            setOnPreparedListener {
                it.start()
                it.isLooping = true
            }

            setOnErrorListener { _, what, extra ->
                LogUtil.error("DavinciGuideActivity", "Video View onError: what=$what,extra=$extra")

                // Returning false leaves VideoView's default error handling in place.
                false
            }
            start()
        }


    }

    public override fun onDestroy() {
        super.onDestroy()

        findViewById<VideoView>(R.id.videoView).apply {
            stopPlayback()
        }
    }

    override fun onPause() {
        super.onPause()

        findViewById<VideoView>(R.id.videoView).apply {
            if (isPlaying) {
                savedPosition = currentPosition
                pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        findViewById<VideoView>(R.id.videoView).apply {
            // Restarts playback only if it is stopped, resuming from the position saved in
            // onPause.
            if (!isPlaying) {
                seekTo(savedPosition)
                start()
            }
        }
    }

    companion object

}
