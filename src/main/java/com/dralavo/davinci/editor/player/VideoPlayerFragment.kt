/*
 * Shows the editor's preview: the fragment inflates a layout with a SkyEditPlayerView and a play
 * button, and initPlayer, which needs the view set in onViewCreated, attaches the shared
 * TimelineSession and hooks the player's callbacks. Playback hides the button, pause shows it, and
 * both publish through playingState; showPlayButton gates every button change. Surface callbacks
 * keep isPrepared and needPlay current, and onDestroy cancels the view model and destroys the
 * session timeline.
 */
package com.dralavo.davinci.editor.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import com.ai.material.videoeditor3.ui.VEBaseFragment
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerViewModel
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.yy.skymedia.SkyEditPlayerView
import surface.SurfaceHolderCallback
import tv.athena.klog.api.KLog

open class VideoPlayerFragment : VEBaseFragment() {

    /**
     * Set in onViewCreated; as a lateinit it throws if read sooner, for example through
     * initPlayer.
     */
    lateinit var player: SkyEditPlayerView

    private var isPrepared: Boolean = false

    /**
     * Only ever set to true in this class, when the surface is destroyed.
     */
    private var needPlay: Boolean = false

    private val viewModelDelegate by viewModels<VideoPlayerViewModel>()

    val playingState = MutableLiveData<Boolean>()

    /**
     * Read in onViewCreated for the first visibility, so set it before the view exists; later
     * changes go through setPlayButtonVisible.
     */
    var showPlayButton: Boolean  = true

    val viewModel: VideoPlayerViewModel
        get() = viewModelDelegate

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.pro_video_player_fragment,
            container, false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.i(TAG, "onDestroy() is called.")
        releaseViewModel()
        // Runs after the view model is cancelled; with no timeline the ?. call does nothing.
        TimelineSession.timeline?.destory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        player = requireView().findViewById(R.id.skyEditPlayerView)
        requireView().findViewById<AppCompatImageView>(R.id.playButton)?.let {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            it.visibility = if (showPlayButton) { View.VISIBLE } else { View.GONE }
        }

    }

    open fun initPlayer() {

        TimelineSession.attachToPlayer(player)

        player.onPlayStateListener = SkyEditPlayerView.OnPlayStateListener { _, playState ->
            when (playState) {
                SkyEditPlayerView.PlayState.Playback -> {
                    //播放时隐藏播放按钮
                    if (showPlayButton) {
                        // view is null once the fragment's view is gone; then only playingState
                        // changes.
                        view?.findViewById<AppCompatImageView>(R.id.playButton)?.let {
                            it.visibility = View.GONE
                        }
                    }
                    // postValue hands the value to the main thread, so this works from any
                    // callback thread; rapid changes may reach observers as only the last value.
                    playingState.postValue(true)
                }
                SkyEditPlayerView.PlayState.Pause -> {
                    //暂停时显示播放按钮
                    if (showPlayButton) {
                        view?.findViewById<AppCompatImageView>(R.id.playButton)?.let {
                            it.visibility = View.VISIBLE
                        }
                    }
                    playingState.postValue(false)
                }
                else -> {
                }
            }
        }

        player.onCompletionListener = SkyEditPlayerView.OnCompletionListener {
            KLog.d(TAG, "onCompletionListener() called")
        }

        player.onProgressListener = SkyEditPlayerView.OnProgressListener { _, _ ->
        }

        player.onSurfaceHolderCallback = object : SurfaceHolderCallback {

            override fun onSurfaceChanged(isPrepared: Boolean) {

                KLog.i(TAG, "onSurfaceChanged, isPrepared=$isPrepared, needPlay=$needPlay")

                // The qualified this is needed because the parameter shadows the field of the same
                // name.
                this@VideoPlayerFragment.isPrepared = isPrepared

            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                super.surfaceDestroyed(holder)
                this@VideoPlayerFragment.isPrepared = false
                this@VideoPlayerFragment.needPlay = true
            }

        }
    }

    open fun onPreparedChanged(isPrepared: Boolean) {

    }

    open fun releaseViewModel() {
        viewModel.cancel()
    }

    open fun setPlayButtonVisible(visible: Boolean) {
        this.showPlayButton = visible
        // The flag is stored first so later play-state callbacks obey it, even when no view exists
        // yet.
        view?.findViewById<AppCompatImageView>(R.id.playButton)?.let {
            it.visibility = if (showPlayButton) { View.VISIBLE } else { View.GONE }
        }
    }

    companion object {
        const val TAG = "VideoPlayerFragment"
    }
}
