/*
 * Wraps a VodPlayer so that callers can start a URL and receive the player's events as VodListener
 * calls. play() registers the nested listener objects held in final fields, normalizes and
 * classifies the URL, and then either reloads, resumes or replaces the current source. Each
 * listener forwards through the static relay methods into a handle method. The handle methods
 * update shared state (playState, stopped, cacheProgress, lastPlayPosition) and notify callback
 * when it is set. player and callback are public fields set from outside, and player must be
 * non-null before play() is called because play() dereferences it directly.
 */
package com.dralavo.vod.performer;

import android.text.TextUtils;

import com.dralavo.vod.manager.DownloadManager;
import com.yy.transvod.player.DataSource;
import com.yy.transvod.player.OnPlayerAVExtraInfoListener;
import com.yy.transvod.player.OnPlayerCachePositionUpdateListener;
import com.yy.transvod.player.OnPlayerErrorListener;
import com.yy.transvod.player.OnPlayerFirstVideoFrameShowListener;
import com.yy.transvod.player.OnPlayerInfoListener;
import com.yy.transvod.player.OnPlayerLoadingUpdateListener;
import com.yy.transvod.player.OnPlayerNetRequestStatusListener;
import com.yy.transvod.player.OnPlayerPlayCompletionListener;
import com.yy.transvod.player.OnPlayerPlayPositionUpdateListener;
import com.yy.transvod.player.OnPlayerQualityMonitorListener;
import com.yy.transvod.player.OnPlayerStateUpdateListener;
import com.yy.transvod.player.OnPlayerVideoPlayStatChangedListener;
import com.yy.transvod.player.VodPlayer;
import com.yy.transvod.player.common.MixAudioExtraInfo;
import com.yy.transvod.player.common.MixVideoExtraInfo;
import com.yy.transvod.player.common.NetRequestStatusInfo;
import com.yy.transvod.player.common.VideoExtraInfo;
import com.yy.transvod.player.log.TLog;
import com.yy.transvod.preference.OnPlayerStatistics;

import java.util.ArrayList;

import tv.athena.klog.api.KLog;

import listener.VodListener;
import x2.PlayerEventDispatcher;
import util.UrlNormalizer;

/**
 * 播放器的职责：
 * 1、切换播放地址
 * 2、监听
 */
public class VodPlayerPerformer {
    /**
     * Wrapped player; the handle methods tolerate null here, but play() does not.
     */
    public VodPlayer player;
    /**
     * Last state code mirrored by PlayerStateListener; isPlaying() treats 4 as playing.
     */
    public int playState;
    /**
     * Set by handleStop and handleError and cleared by handleStart and handlePause; play() reads
     * it to choose a full reload over a plain start for the same URL.
     */
    public boolean stopped;
    /**
     * Raw, un-normalized URL from the last successful play(); play() compares it with its argument
     * and handleBuffering compares it with the loading URL.
     */
    public String playingUrl;
    /**
     * Highest cache position reported so far, clamped to the duration when a report exceeds it.
     */
    public int cacheProgress;
    /**
     * Seek value passed to the last play() call that got past the empty-URL check.
     */
    public int startPosition;
    /**
     * Position at the last logged position update; PlayPositionListener uses it to log only on
     * large jumps.
     */
    public long lastPlayPosition;

    /**
     * Receiver of every event; each handler checks it for null before calling.
     */
    public VodListener callback;

    /**
     * VodPlayer holds its listeners weakly, so the performer keeps them. play() sets them on the
     * player. PlayerStatisticsListener is not among them: no player setter takes its type.
     */
    private final PlayerStateListener stateListener = new PlayerStateListener(this);
    private final PlayPositionListener positionListener = new PlayPositionListener(this);
    private final FirstFrameShowListener firstFrameListener = new FirstFrameShowListener(this);
    private final PlayerInfoListener infoListener = new PlayerInfoListener(this);
    private final PlayerErrorListener errorListener = new PlayerErrorListener(this);
    private final CachePositionListener cacheListener = new CachePositionListener(this);
    private final LoadingUpdateListener loadingListener = new LoadingUpdateListener(this);
    private final PlayCompletionListener completionListener = new PlayCompletionListener(this);
    /**
     * These four listeners keep no performer reference and only write to TLog.
     */
    private final PlayStatChangedListener playStatListener = new PlayStatChangedListener();
    private final QualityMonitorListener qualityListener = new QualityMonitorListener();
    private final ExtraInfoListener extraInfoListener = new ExtraInfoListener();
    private final NetRequestStatusListener netRequestListener = new NetRequestStatusListener();

    /***
     * Broadcast information that the video is done playing.
     *
     * @param nowPosition current position.
     * @param duration    video duration
     */
    public final void handlePlayEnd(long nowPosition, long duration) {

        // Fires only near the real end, e.g. position 115000 of 120000 gives a remainder of 5000,
        // under the 10000 threshold for long videos; the -1 first argument is passed as is.
        if (isReallyEnded(nowPosition, duration)) {
            KLog.i("YYPlayerPerformer", "handlePlayEnd really end");
            if (callback != null) {
                callback.onRepeatlyPlayVideo(-1, nowPosition, duration);
            }
        }
    }

    public final void handlePause() {
        // Clearing this means a later play() of the same URL is not treated as a retry.
        stopped = false;
        if (callback != null) {
            callback.onVideoPause();
        }
    }

    public final void handleStop() {
        // Without a player, stopped keeps its value and the callback hears nothing.
        if (player == null) {
            return;
        }

        stopped = true;

        if (callback != null) {
            callback.onVideoStop();
        }

        if (player == null) {
            KLog.i("YYPlayerPerformer", "handlePlayStop mPlayer is null ");
        }
    }

    /***
     * Broadcast information that play head has been updated.
     *
     * @param position new play head position
     */
    public final void handleTimeChange(int position) {

        // A local copy, so the null check and getDuration() use the same reference.
        VodPlayer mPlayer = this.player;

        if (mPlayer == null) {
            KLog.i("YYPlayerPerformer", "handlePlayTimeChange mPlayer is null ");
            return;
        }

        // The duration is narrowed to int before being handed to the callback together with the
        // position.
        int totalTime = (int) mPlayer.getDuration();
        if (callback != null) {
            callback.onProgressUpdate(totalTime, position);
        }
    }

    public final void handleStart() {
        stopped = false;
        if (callback != null) {
            callback.onVideoPlayStart();
        }
    }

    public final void handleResume() {
        if (callback != null) {
            callback.onVideoResume();
        }
    }

    public boolean isPlaying() {
        // True only while the last reported state is 4, which the state listener logs as PLAYING.
        return playState == 4;
    }

    public void pause() {
        // Acts only while playing; a loading or already paused player is left alone and no pause
        // event is sent.
        if (player != null && isPlaying()) {
            player.pause();
            handlePause();
        }
    }

    /**
     * Starts, resumes or reloads playback of leftUrl with a seek value in seconds; player must
     * already be set.
     */
    public void play(String leftUrl, int seekToSecondsBeforePlay) {
        // Set on every call, so a player swapped in since the last call is heard too.
        player.setOnPlayerStateUpdateListener(stateListener);
        player.setOnPlayerPlayPositionUpdateListener(positionListener);
        player.setOnPlayerFirstVideoFrameShowListener(firstFrameListener);
        player.setOnPlayerInfoListener(infoListener);
        player.setOnPlayerErrorListener(errorListener);
        player.setOnPlayerCachePositionUpdateListener(cacheListener);
        player.setOnPlayerLoadingUpdateListener(loadingListener);
        player.setOnPlayerPlayCompletionListener(completionListener);
        player.setOnPlayerVideoPlayStatChangedListener(playStatListener);
        player.setOnPlayerQualityMonitorListener(qualityListener);
        // SEI data is only logged, so it is handled on the player's own thread.
        player.setOnPlayerAVExtraInfoListener(Runnable::run, extraInfoListener);
        player.setOnPlayerNetRequestStatusListener(netRequestListener);

        // The normalized URL is used only for the empty check, onErrorRetry and DownloadManager;
        // the DataSource and playingUrl take the raw leftUrl.
        String url = UrlNormalizer.normalize(leftUrl);
        // An empty result stops playback and returns before playingUrl and startPosition change.
        if (TextUtils.isEmpty(url)) {
            player.stop();
            return;
        }

        int type = 0;
        int streamType = 0;
        boolean isLive = false;

        // The flv/live test runs first, so "a.flv" and "live/x.m3u8" both get type 2, stream type
        // 2 and live; "b.m3u8" gets type 3 with stream type 0; anything else gets 1 and 1.
        if (leftUrl.endsWith(".flv")
                || leftUrl.contains("live")) {
            type = 2;
            streamType = 2;
            isLive = true;
        } else if (leftUrl.endsWith(".m3u8")) {
            type = 3;
        } else {
            type = 1;
            streamType = 1;
        }

        DataSource dataSource = new DataSource(leftUrl, seekToSecondsBeforePlay,
                type, streamType, isLive, true);

        // Same URL: after a stop or error the source is fully reloaded and onErrorRetry fires;
        // otherwise a non-playing player is just started, and a playing one is left untouched.
        if (leftUrl.equals(playingUrl)) {
            if (stopped) {
                // 出错后重新播放同一地址
                player.setDataSource(dataSource);
                player.setNumberOfLoops(1000);
                player.seekTo(0);
                int id = player.start();
                TLog.info(this, "wws stat id" + id);

                if (callback != null) {
                    callback.onErrorRetry(url);
                }
            } else if (!isPlaying()) {
                player.start();
            }
        } else {
            // Stops the current session before its source is replaced.
            player.stop();

            player.setDataSource(dataSource);
            player.setNumberOfLoops(1000);
            player.seekTo(0);
            int id = player.start();
            TLog.info(this, "wws stat id" + id);

            // Only a new URL updates DownloadManager's current URL, and it gets the normalized
            // form.
            DownloadManager.getInstance().setCurrentUrl(url);
        }

        // Runs for every non-empty URL, including same-URL calls that change nothing else.
        startPosition = seekToSecondsBeforePlay;
        playingUrl = leftUrl;
    }

    public final long getPlayerUid() {
        // Stays 0 when there is no player.
        long uid = 0;
        if (player != null) {
            uid = player.getPlayerUID();
        }
        return uid;
    }

    public final void handleVideoSize(int width, int height) {
        if (callback != null) {
            callback.onVideoWidthHeight(width, height);
        }
    }

    public final void handleBufferEnd(long percent) {
        // Only a report of 100 or more counts; 99 sends nothing.
        if (percent > 99) {
            if (callback != null) {
                callback.onBufferEnd();
            }
        }
    }

    public final void handleBuffering(long percent, String url) {
        if (callback != null) {

            // Every loading update is passed on before the start and finish checks.
            callback.handleBuffering(percent, url);
            // Any value from 0 to 4 counts as a load start, so several low reports each fire
            // onVideoLoadStart and onBufferStart again.
            if (percent < 5) {
                KLog.i("YYPlayerPerformer", "handleBuffering onVideoLoadStart");
                callback.onVideoLoadStart();
                callback.onBufferStart();
            }

            //注意是>99
            if ((percent > 99) && (url != null && url.equals(playingUrl))) {
                KLog.i("YYPlayerPerformer", "handleBuffering onVideoLoadFinished");
                callback.onVideoLoadFinished();
            }
        }

    }

    public final void handleCacheProgress(int position) {
        VodPlayer mPlayer = this.player;

        if (mPlayer == null) {
            KLog.i("YYPlayerPerformer", "handlePlayTimeChange mPlayer is null ");
            return;
        }

        int totalTime = (int) mPlayer.getDuration();
        // Keeps the maximum: with a duration of 60000, reports of 30000 then 20000 leave 30000,
        // and a report of 70000 is clamped to 60000.
        if (cacheProgress < position) {
            cacheProgress = position;
        }

        if (position > totalTime) {
            cacheProgress = totalTime;
        }

        if (callback != null) {
            callback.onCacheProgressUpdate(totalTime, cacheProgress);
        }
    }

    public final void handleDuration(long duration) {
        if (callback != null) {
            callback.onDuration(duration);
        }
    }

    public final void handleFirstFrame() {
        KLog.i("YYPlayerPerformer", "handleBuffering handleFirstFrameShow  getPlayerUID()=" + getPlayerUid());
        if (callback != null) {
            // The duration falls back to 0 when there is no player; the first argument is always
            // -1.
            callback.onFirstFrameShow(-1, player != null ? player.getDuration() : 0);
        }

    }

    public final void handleError(String errorTitle, int errorCode, int seekMSTime) {
        KLog.i("YYPlayerPerformer", "handleOnError  mPlayerId=" + getPlayerUid());

        // Marking stopped makes the next play() of the same URL do a full reload and report
        // onErrorRetry.
        stopped = true;

        // For code 6 the cache entry for the player's current URL is removed before the error is
        // reported.
        if (errorCode == 6) {
            if (player != null) {
                DownloadManager.getInstance().removeCache(player.getPlayingUrl());
            }
        }

        if (callback != null) {
            callback.onError(errorTitle, errorCode, seekMSTime);
        }
    }

    /**
     * 是否真正播放结束
     *
     * @param ct 当前播放位置
     * @param ta 视频总时长
     * @return 是否真的播放结束
     */
    public final boolean isReallyEnded(long ct, long ta) {
        // A negative remainder, with the position past the duration, also counts as ended.
        long delt = ta - ct;
        // Thresholds are 500 for durations up to 10000, 5000 for 10000 to 60000, and 10000 above;
        // e.g. a duration of 30000 at position 26000 leaves 4000, which is under 5000, so it has
        // ended.
        long threshOld = 500;
        if (ta <= 60000) {
            if (ta > 10000) {
                threshOld = 5000;
            }
        } else {
            threshOld = 10000;
        }

        return delt < threshOld;
    }

    /**
     * Logs the frame size and start cost, then reports the first frame through the performer.
     */
    static class FirstFrameShowListener implements OnPlayerFirstVideoFrameShowListener {

        VodPlayerPerformer performer;

        FirstFrameShowListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void onPlayerFirstVideoFrameShow(VodPlayer vodPlayer, int width, int height, int cost) {
            TLog.info("YYPlayerPerformer", "wws first frame show, width=" + width + " height=" + height + " costMs=" + cost);
            relayFirstFrame(performer);
        }
    }

    /**
     * Turns info codes into duration and size events, and video size updates into handleVideoSize.
     */
    static class PlayerInfoListener implements OnPlayerInfoListener {
        VodPlayerPerformer performer;

        PlayerInfoListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        // total datasize to download
        public void onPlayerInfo(VodPlayer player, int infoID, long infoValue) {
            // The duration comes from player.getDuration(), not from infoValue; a value equal to
            // Integer.MAX_VALUE skips the report.
            if (infoID == 3 && infoValue != Integer.MAX_VALUE) {
                relayDuration(performer, player.getDuration());
            }

            if (infoID == 2) {
                if (getCallback(performer) != null) {
                    // The byte count is shown in megabytes with one decimal, e.g. 5242880 becomes
                    // "[totalSize:5.0M]".
                    getCallback(performer).onMetaInfoShow(String.format("[totalSize:%.1fM]", infoValue / 1024f / 1024f));
                }
            }
        }

        @Override
        public void onPlayerVideoSizeUpdate(VodPlayer player, int nWid, int nHid) {
            TLog.info("[transvod]", "onPlayerVideoSizeUpdate, width=" + nWid + " height=" + nHid);
            relayVideoSize(performer, nWid, nHid);
        }
    }

    /**
     * Passes the message, the code and the third value, as seekMSTime, to handleError, which marks
     * the session stopped.
     */
    static class PlayerErrorListener implements OnPlayerErrorListener {
        VodPlayerPerformer performer;

        PlayerErrorListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void onPlayerError(VodPlayer vodPlayer, String s, int i, int i1) {
            TLog.info("YYPlayerPerformer", "player error, stop the play session");
            relayError(performer, s, i, i1);
        }
    }

    static class CachePositionListener implements OnPlayerCachePositionUpdateListener {
        VodPlayerPerformer performer;

        CachePositionListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void onPlayerCachePositionUpdate(VodPlayer vodPlayer, long position) {
            TLog.info("YYPlayerPerformer", "wws cache time() = " + position);
            // The position is narrowed to int before handleCacheProgress clamps it.
            relayCacheProgress(performer, (int) position);
        }

        @Override
        public void onPlayerCacheWriteToDiskCompleted(VodPlayer player, String playUrl) {
            // Finishing the disk write is reported through the same onPlayerPlayCompletion call as
            // a finished playback, with the current position and duration.
            if (getCallback(performer) != null) {
                getCallback(performer).onPlayerPlayCompletion(player.getCurrentPosition(), player.getDuration());
            }
        }
    }

    static class LoadingUpdateListener implements OnPlayerLoadingUpdateListener {

        VodPlayerPerformer performer;

        LoadingUpdateListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void onLoadingUpdate(VodPlayer vodPlayer, int percent) {
            TLog.info("YYPlayerPerformer", "wws loading percent = " + percent);
            // Each percent goes to both handlers, so at 100 onBufferEnd fires and
            // onVideoLoadFinished may fire too.
            relayBuffering(performer, percent, vodPlayer.getPlayingUrl());
            relayBufferEnd(performer, percent);
        }
    }

    static class PlayCompletionListener implements OnPlayerPlayCompletionListener {

        VodPlayerPerformer performer;

        PlayCompletionListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void onPlayerPlayCompletion(VodPlayer player) {
            TLog.info("YYPlayerPerformer", "wws play completion");

            if (getCallback(performer) != null) {
                // Full completion goes straight to the callback with no end check.
                getCallback(performer).onPlayerPlayCompletion(player.getCurrentPosition(), player.getDuration());
            }
        }

        @Override
        public void onPlayerPlayCompletionOneLoop(VodPlayer player) {
            TLog.info("YYPlayerPerformer", "wws play completionOneLoop");

            // A finished loop goes through isReallyEnded, so it is reported only when the position
            // is close to the duration.
            relayPlayEnd(performer, player.getCurrentPosition(), player.getDuration());
        }
    }

    static class PlayPositionListener implements OnPlayerPlayPositionUpdateListener {
        VodPlayerPerformer performer;

        PlayPositionListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void onPlayerPlayPositionUpdate(VodPlayer vodPlayer, long position) {
            // Logs only the first update or a jump of more than 5000 from the last logged value;
            // e.g. after 10000, 14000 is not logged and 15001 is, which also resets the reference.
            if (getLastPosition(performer) == 0
                    || Math.abs(getLastPosition(performer) - position) > 5000) {
                TLog.info("YYPlayerPerformer", "wws play time() = " + position);
                setLastPosition(performer, position);
            }
            // Every update reaches handleTimeChange, whether logged or not.
            relayTimeChange(performer, (int) position);
        }
    }

    static class PlayerStateListener implements OnPlayerStateUpdateListener {
        VodPlayerPerformer performer;

        PlayerStateListener(VodPlayerPerformer performer) {
            this.performer = performer;
        }

        @Override
        public void onPlayerStateUpdate(VodPlayer player, int state, int errorcode) {
            // The aux listener, when present, gets every raw state before it is mirrored.
            if (PlayerEventDispatcher.INSTANCE.getAuxListener() != null) {
                PlayerEventDispatcher.INSTANCE.getAuxListener().onPlayerStateChanged(player.getPlayingUrl(), state, errorcode);
            }

            // Codes 0 to 7 are copied into playState, and an unknown code leaves it unchanged;
            // only 2, 4 and 6 notify the callback, as resume, start and stop, and 6 also sets
            // stopped.
            switch (state) {
                case 7:
                    TLog.info("YYPlayerPerformer", "wws state INVALID");
                    performer.playState = 7;
                    break;

                case 0:
                    TLog.info("YYPlayerPerformer", "wws state UNKNOW");
                    performer.playState = 0;
                    break;

                case 1:
                    TLog.info("YYPlayerPerformer", "wws state IDLE");
                    performer.playState = 1;
                    break;

                case 2:
                    TLog.info("YYPlayerPerformer", "wws state READY");
                    performer.playState = 2;
                    relayResume(performer);

                    break;

                case 3:
                    TLog.info("YYPlayerPerformer", "wws state LOADING");
                    performer.playState = 3;
                    break;

                case 4:
                    TLog.info("YYPlayerPerformer", "wws state PLAYING");
                    performer.playState = 4;
                    relayStart(performer);

                    break;

                case 5:
                    TLog.info("YYPlayerPerformer", "wws state PAUSED");
                    performer.playState = 5;
                    break;

                case 6:
                    TLog.info("YYPlayerPerformer", "wws state ENDED");
                    performer.playState = 6;
                    relayStop(performer);

                    break;

                default:
                    break;
            }
        }
    }

    static class PlayStatChangedListener implements OnPlayerVideoPlayStatChangedListener {

        @Override
        public void onPlayerVideoPlayPaused(boolean pause) {
            TLog.info("hello", "wws 111 video paused");
        }
    }

    static class QualityMonitorListener implements OnPlayerQualityMonitorListener {

        @Override
        public void onPlayerDecodeFps(VodPlayer vodPlayer, float v) {
            TLog.info("hello", "wws 111 decodfps " + v);
        }

        @Override
        public void onPlayerDecodeBitrate(VodPlayer vodPlayer, int v, int v1) {
            TLog.info("hello", "wws 111 videobitrate " + v + " audio " + v1);
        }

        @Override
        public void onPlayerRenderFramerate(VodPlayer vodPlayer, int v) {
            TLog.info("hello", "wws 111 framerate " + v);
        }

        @Override
        public void onPlayerDecodeOuputSize(VodPlayer vodPlayer, int i, int i1) {
            TLog.info("hello", "wws 111 w " + i + " h" + i1);
        }

        @Override
        public void onPlayerReceiveToRenderDelay(VodPlayer vodPlayer, int v) {
            TLog.info("hello", "wws 111 delay  " + v);
        }

        @Override
        public void onPlayerAudioStalls(VodPlayer vodPlayer, boolean b, int i) {
            TLog.info("hello", "wws 111 audioStalls ");
        }

        @Override
        public void onPlayerDecodeType(VodPlayer vodPlayer, int decodeType) {
            TLog.info("hello", "wws 111 decodType " + decodeType);
        }

        @Override
        public void onPlayerVideoStalls(VodPlayer vodPlayer, boolean b, int i) {
            TLog.info("hello", "wws 111 videoStall " + b);
        }

    }

    /**
     * Only logs list sizes or items; the original-data callbacks ignore their bytes.
     */
    static class ExtraInfoListener implements OnPlayerAVExtraInfoListener {

        @Override
        public void onSEIVideoExtraInfoV0(VodPlayer player, ArrayList<byte[]> dataList) {
            TLog.info("transvod", "onSEIVideoExtraInfoV0dataList.size = " + dataList.size());
        }


        @Override
        public void onSEIAudioExtraInfoV0(VodPlayer player, ArrayList<Long> uids) {
            TLog.info("transvod", "onSEIAudioExtraInfoV0uids.size = " + uids.size());
        }

        @Override
        public void onSEIVideoOriginalData(VodPlayer player, byte[] originalBytes, int timeStamp) {

        }

        @Override
        public void onSEIAudioOriginalData(VodPlayer player, byte[] originalBytes, int timeStamp) {

        }

        @Override
        public void onDSEMixAudioExtraInfoV1(VodPlayer player, ArrayList<MixAudioExtraInfo> audioExtraInfo) {
            TLog.info("transvod", "onDSEMixAudioExtraInfoaudioExtraInfo.size = " + audioExtraInfo.size());
        }

        @Override
        public void onSEIVideoExtraInfoV1(VodPlayer player, ArrayList<VideoExtraInfo> infoList) {
            for (VideoExtraInfo item : infoList) {
                TLog.info("transvod video sei", item.toString());
            }
        }

        @Override
        public void onSEIMixVideoExtraInfoV1(VodPlayer player, ArrayList<MixVideoExtraInfo> audioExtraInfo) {
            TLog.info("transvod", "onSEIMixVideoExtraInfo begin. size = " + audioExtraInfo.size());
            for (MixVideoExtraInfo item : audioExtraInfo) {
                TLog.info("transvod", item.toString());
            }
        }
    }

    /**
     * Forwards each statistics string to the aux listener, when one is set, after logging it.
     */
    static class PlayerStatisticsListener implements OnPlayerStatistics {
        @Override
        public void onStatistics(int i, int i1, String s) {
            TLog.info("[stat test]", s);
            if (PlayerEventDispatcher.INSTANCE.getAuxListener() != null) {
                PlayerEventDispatcher.INSTANCE.getAuxListener().onStatistics(s);
            }
        }
    }

    static class NetRequestStatusListener implements OnPlayerNetRequestStatusListener {
        @Override
        public void onPlayerNetRequestStatus(VodPlayer vodPlayer, int errorCode, NetRequestStatusInfo netRequestStatusInfo) {
            TLog.info("transvod", "=========OnPlayerNetRequestStatusListener url=" + netRequestStatusInfo.mUrl + " status=" + errorCode + netRequestStatusInfo.mServerIp);
        }
    }

    /**
     * Accessors used by the static nested listeners to reach performer state.
     */
    public static VodListener getCallback(VodPlayerPerformer p) {
        return p.callback;
    }

    /**
     * Each relay passes its arguments unchanged to the matching handle method.
     */
    public static void relayPlayEnd(VodPlayerPerformer p, long a, long b) {
        p.handlePlayEnd(a, b);
    }

    public static void relayTimeChange(VodPlayerPerformer p, int a) {
        p.handleTimeChange(a);
    }

    public static void relayResume(VodPlayerPerformer p) {
        p.handleResume();
    }

    public static void relayStart(VodPlayerPerformer p) {
        p.handleStart();
    }

    public static void relayStop(VodPlayerPerformer p) {
        p.handleStop();
    }

    public static void relayBuffering(VodPlayerPerformer p, long a, String b) {
        p.handleBuffering(a, b);
    }

    public static void relayBufferEnd(VodPlayerPerformer p, long a) {
        p.handleBufferEnd(a);
    }

    public static void relayCacheProgress(VodPlayerPerformer p, int pos) {
        p.handleCacheProgress(pos);
    }

    public static void relayError(VodPlayerPerformer p, String a, int b, int c) {
        p.handleError(a, b, c);
    }

    public static void relayFirstFrame(VodPlayerPerformer p) {
        p.handleFirstFrame();
    }

    public static void relayDuration(VodPlayerPerformer p, long dur) {
        p.handleDuration(dur);
    }

    public static void relayVideoSize(VodPlayerPerformer p, int width, int height) {
        p.handleVideoSize(width, height);
    }

    public static long getLastPosition(VodPlayerPerformer p) {
        return p.lastPlayPosition;
    }

    /**
     * Returns the value just stored.
     */
    public static long setLastPosition(VodPlayerPerformer p, long test) {
        p.lastPlayPosition = test;
        return p.lastPlayPosition;
    }
}
