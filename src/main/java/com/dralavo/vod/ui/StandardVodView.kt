/*
 * Player overlay that inflates the layout returned by getLayoutId into itself and turns player
 * callbacks into visibility changes of the cover, start icon, spinners, bottom progress bar and
 * error views. Each child view is looked up with findViewById on every access through open
 * getters, so subclasses can supply a different layout or different views. The callbacks also keep
 * isPlaying in step with the player. Clicks on the start icon, the error icon or the video
 * container are passed on to viewAction. Because init calls getLayoutId, a subclass override runs
 * before the subclass's own fields are set, so it should return a constant.
 */
package com.dralavo.vod.ui

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralavo.vod.R
import listener.ViewAction
import listener.VodListener
import util.VideoSizeUtil

/**
 * 标准播放器UI显示
 */
open class StandardVodView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), VodListener, View.OnClickListener {

    private val TAG = "StandardVodView"

    val DELAY_TIME = 3000L

    /**
     * 是否支持自动调整尺寸
     */
    private var autoAdjustLayout = false

    private var dataSource: String? = null

    /**
     * Receives the clicks routed by onClick; while it is null, clicks are ignored.
     */
    var viewAction: ViewAction? = null

    /**
     * Set to true by resume, play start, first frame and buffer end. Set to false by pause, stop,
     * retry, buffer start and an error that is not auto-retried. setPlaying can overwrite it
     * directly.
     */
    private var isPlaying: Boolean = false

    init {
        // Inflation must come first, because every view getter returns null until the layout is
        // attached.
        inflate(context, getLayoutId(), this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // add listener
        startView?.setOnClickListener(this)
        errorImageView?.setOnClickListener(this)
        // Listening on the container lets taps on the video surface reach onSurfaceClick.
        getTextureParent()?.setOnClickListener(this)
        // Puts the view in its idle state: the cover is shown and the start icon, spinners,
        // progress bar and error views are hidden.
        resetViews()
    }

    open fun getLayoutId(): Int {
        return R.layout.standard_vod_layout
    }

    fun hideBufferLoading() {
        // INVISIBLE keeps the spinner's layout space. endAnim pairs with the startAnim call in
        // showBufferLoading.
        bufferLoadingView?.let {
            it.visibility = View.INVISIBLE
            it.endAnim()
        }

    }

    /**
     * 视频封面添加自定义封面
     */
    fun addCoverView(view: View) {
        // If there is no cover container, the call does nothing. Otherwise any earlier cover is
        // removed before the new one is added.
        coverContainerView?.let {
            it.removeAllViews()
            attachView(it, view)
        }
    }

    fun resetViews() {
        // 封面区域
        coverContainerView?.visibility = View.VISIBLE
        startView?.visibility = View.INVISIBLE
        // loading
        pbLoadingView?.visibility = View.INVISIBLE
        bottomPbLoadingView?.visibility = View.INVISIBLE
        // error
        setErrorVisible(false)
        hideBufferLoading()
    }

    /**
     * 如果自身已经被依附到其他容器中，自动将自身移除
     */
    fun attachView(parent: ViewGroup, child: View) {
        // addView rejects a child that already has a parent, so the child is detached from any
        // ViewGroup parent first. A view that is already in this container is re-added at the end.
        val oldParent = child.parent
        if (oldParent is ViewGroup) {
            oldParent.removeView(child)
        }
        parent.addView(child)
    }

    fun showBufferLoading() {
        bufferLoadingView?.let {
            it.visibility = View.VISIBLE
            it.startAnim()
        }
    }

    fun setErrorVisible(show: Boolean) {
        if (show) {
            errorImageView?.visibility = View.VISIBLE
            errorTextView?.visibility = View.VISIBLE
        } else {
            errorImageView?.visibility = View.INVISIBLE
            errorTextView?.visibility = View.INVISIBLE
        }
    }

    /**
     * 视频封面区域
     */
    open val coverContainerView: ViewGroup?
        get() = findViewById(R.id.thumbRl)

    /**
     * 视频容器(容纳 TextureView)
     */
    fun getTextureParent(): ViewGroup? {
        return findViewById(R.id.surfaceContainer)
    }

    /**
     * 视频居中开始展示的图标
     */
    open val startView: PlayView?
        get() = findViewById(R.id.startIv)

    open val bottomPbLoadingView: ProgressBar?
        get() = findViewById(R.id.bottomProgressbar)

    /**
     * 居中的菊花Loading
     */
    open val pbLoadingView: View?
        get() = findViewById(R.id.loadingPb)

    /**
     * 视频加载错误时提供点击选项
     */
    open val errorImageView: ImageView?
        get() = findViewById(R.id.errorIv)

    /**
     * 视频错误显示信息
     */
    open val errorTextView: TextView?
        get() = findViewById(R.id.errorTv)

    open val bufferLoadingView: VideoBufferLoadingView?
        get() = findViewById(R.id.bufferLoadingView)

    /**
     * 设置是否支持自动调整
     */
    fun setAutoAdjustLayout(autoAdjustLayout: Boolean) {
        this.autoAdjustLayout = autoAdjustLayout
    }

    fun setPlaying(isPlaying: Boolean) {
        // Only stores the flag; no view changes visibility.
        this.isPlaying = isPlaying
    }

    override fun onVideoResume() {
        isPlaying = true
        startView?.visibility = View.INVISIBLE
    }

    override fun onVideoPause() {
        // The start icon's visibility is left unchanged; only its pause is called.
        startView?.pause()
        isPlaying = false
    }

    override fun onVideoStop() {
        // resetViews shows the cover again, so a stopped video falls back to its idle look.
        resetViews()
        isPlaying = false
    }

    override fun onVideoPlayStart() {
        isPlaying = true
        startView?.visibility = View.INVISIBLE
        bottomPbLoadingView?.visibility = View.VISIBLE
    }

    /**
     * 当时播放 & 重复播放 同一个地址触发重置播放布局
     */
    open fun onChangeToSameUrl() {
        // Matches the visible state set by onFirstFrameShow but leaves the error views and
        // isPlaying unchanged.
        coverContainerView?.visibility = View.INVISIBLE
        getTextureParent()?.visibility = View.VISIBLE
        startView?.visibility = View.INVISIBLE
    }

    override fun onErrorRetry(url: String?) {
        isPlaying = false
    }

    override fun onVideoWidthHeight(videoWidth: Long, videoHeight: Long) {
        setErrorVisible(false)
        if (autoAdjustLayout && getTextureParent() != null) {// 是否处理自动调整视图大小
            // The container size is read at call time; before the first layout it is 0 x 0, and
            // fitSize receives those zeros as they are.
            val c = getTextureParent()?.childCount ?: 0
            for (i in 0..c - 1) {
                val v = getTextureParent()?.getChildAt(i)
                // Only TextureView children are resized; any other child keeps its size.
                if (v is TextureView) {
                    val w = getTextureParent()?.width
                    val h = getTextureParent()?.height
                    // The result is used as width at index 0 and height at index 1.
                    val res = VideoSizeUtil.fitSize(videoWidth.toInt(), videoHeight.toInt(), w?: 0, h?: 0)
                    val layoutParams = v.layoutParams
                    if(layoutParams != null) {
                        layoutParams.width = res[0]
                        layoutParams.height = res[1]
                    }
                    // Reassigning the params makes the view request a layout with the new size.
                    v.layoutParams = layoutParams
                }
            }

        }
    }

    override fun onMetaInfoShow(info: String?) {
    }

    override fun onVideoLoadStart() {
    }

    override fun onDuration(duration: Long) {
    }

    override fun handleBuffering(position: Long, message: String?) {
    }

    override fun onFirstFrameShow(position: Long, duration: Long) {
        isPlaying = true
        // The first frame is where normal playback drops the cover and reveals the video
        // container.
        coverContainerView?.visibility = View.INVISIBLE
        getTextureParent()?.visibility = View.VISIBLE
        startView?.visibility = View.INVISIBLE
        setErrorVisible(false)
    }

    override fun onPlayerPlayCompletion(position: Long, duration: Long) {

    }

    override fun onError(url: String, errorCode: Int, extra: Int) {
        // If a subclass returns true from onErrorAutoRetry, it takes over the error, and the error
        // views and isPlaying stay as they were.
        if (!onErrorAutoRetry(url, errorCode, extra)) {
            startView?.visibility = View.INVISIBLE
            setErrorVisible(true)
            isPlaying = false
        }
    }

    open fun onErrorAutoRetry(url: String, errorCode: Int, extra: Int): Boolean {
        // The default of false means every error shows the error views.
        return false
    }

    override fun onRepeatlyPlayVideo(position: Long, duration: Long, repeatStartPosition: Long) {
    }

    /**
     * 播放进度更新
     *
     * @param duration        视频总时长
     * @param playedDuration  视频已经播放时长
     */
    override fun onProgressUpdate(duration: Int, playedDuration: Int) {
        // Makes the bar visible if it was hidden; when the view is missing, the null-checked calls
        // do nothing.
        if (bottomPbLoadingView == null || bottomPbLoadingView?.visibility != View.VISIBLE) {
            bottomPbLoadingView?.visibility = View.VISIBLE
        }
        // Percentage of playback, truncated toward zero: 2500 played of 10000 gives 25.0, which
        // becomes 25. A duration of 0 gives an infinite or NaN float, which toInt turns into
        // Int.MAX_VALUE or 0.
        val progress = (playedDuration.toFloat() / duration * 100).toInt()
        bottomPbLoadingView?.progress = progress
    }

    override fun onBufferStart() {
        pbLoadingView?.visibility = View.VISIBLE
        // 缓冲中，start 按钮一直隐藏
        startView?.visibility = View.INVISIBLE
        bottomPbLoadingView?.visibility = View.INVISIBLE
        showBufferLoading()
        // console error
        setErrorVisible(false)
        // Buffering counts as not playing until onBufferEnd sets the flag back to true.
        isPlaying = false
    }

    override fun onBufferEnd() {
        // console loading as normal
        pbLoadingView?.visibility = View.INVISIBLE
        // console start play
        startView?.visibility = View.INVISIBLE
        // app loading progress bar
        bottomPbLoadingView?.visibility = View.VISIBLE
        // big loading
        hideBufferLoading()
        isPlaying = true
    }

    /**
     * 视频加载结束
     */
    override fun onVideoLoadFinished() {
    }

    override fun onCacheProgressUpdate(startTime: Int, endTime: Int) {
    }

    override fun onClick(v: View?) {
        // Views are compared with the ones found by fresh lookups; a click on any other view does
        // nothing.
        if (v == startView) {
            viewAction?.onPlayClick(startView)
        } else if (v == errorImageView) {
            viewAction?.onErrorClick(errorImageView)
        } else if (v == getTextureParent()) {
            viewAction?.onSurfaceClick(getTextureParent())
        }
    }
}
