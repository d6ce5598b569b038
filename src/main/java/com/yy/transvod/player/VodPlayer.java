/*
 * Wraps a MediaPlaySession behind a callback-style player API. The constructor builds a
 * SurfaceView or TextureView, creates the session, registers a message listener on it and then
 * creates a main-looper Handler. Each session message is copied into a fresh MsgParamsEventArgs,
 * may update cached atomic values (duration, position, cache time, total size, video size), and is
 * posted to the Handler, which calls the matching weakly held listener on the main thread. SEI
 * codes 63 to 69 skip the Handler and run on an executor the caller supplies. Most control methods
 * lock on the player and forward to the session only while it is non-null, so after release() they
 * do nothing and start() returns -1.
 */
package com.yy.transvod.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import com.yy.transvod.player.common.CodecCheckHelper;
import com.yy.transvod.player.common.NetRequestStatusInfo;
import com.yy.transvod.player.core.MediaPlaySession;
import com.yy.transvod.player.cronet.CronetInitializer;
import com.yy.transvod.player.log.TLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @brief 点播播放器，具体功能都通过MediaPlaySession实现。
 */
public class VodPlayer {
    /**
     * Rotation constants passed to setRotateMode, which hands them to the session unchanged.
     */
    public static final int VIDEO_ROTATE_MODE_0 = 0;        // 旋转0度
    public static final int VIDEO_ROTATE_MODE_90 = 1;        // 旋转90度
    public static final int VIDEO_ROTATE_MODE_180 = 2;    // 旋转180度
    public static final int VIDEO_ROTATE_MODE_270 = 3;    // 旋转270度
    /**
     * Display mode constants passed to setDisplayMode, which hands them to the session unchanged.
     */
    public static final int VIDEO_DISPLAY_MODE_EXTEND = 0;
    public static final int VIDEO_DISPLAY_MODE_SCALE = 1;
    public static final int VIDEO_DISPLAY_MODE_CROP = 2;
    // ========================= private field =========================
    /**
     * message code for callbacks delivered on the main looper
     */
    private static final int MSG_CALLBACK_MAIN_LOOPER = 0x01;
    /**
     * Starts as the object hash so the creation log in doInit has an id; doInit then replaces it
     * with the session's uid, so later logs and getPlayerUID use the session value.
     */
    private int mPlayerUID = hashCode();
    private String mCurUrl = null;
    /**
     * Created last in doInit and set to null by release() under the player lock. The session
     * listener checks it again under the same lock before posting, so nothing is queued after
     * release() has cleared the queue.
     */
    private Handler mHandler = null;    // 用于将子线程回调切换到主线程回调；
    private MediaPlaySession mMediaPlaySession = null;

    /**
     * Every listener is held weakly, so the player does not keep it alive. The caller must keep
     * its own strong reference, or the reference may be cleared and that callback silently stops
     * firing. Each setter swaps in a new reference, and passing null turns the callback off.
     */
    private WeakReference<OnPlayerInfoListener> mOnPlayerInfoListener = new WeakReference<>(null);
    private WeakReference<OnPlayerErrorListener> mOnPlayerErrorListener = new WeakReference<>(null);
    private WeakReference<OnPlayerStatisticsListener> mOnPlayerStatisListener = new WeakReference<>(null);
    private WeakReference<OnPlayerStateUpdateListener> mOnPlayerStateUpdateListener = new WeakReference<>(null);
    private WeakReference<OnPlayerPlayCompletionListener> mOnPlayerPlayCompletionListener = new WeakReference<>(null);
    private WeakReference<OnPlayerLoadingUpdateListener> mOnPlayerLoadingUpdateListener = new WeakReference<>(null);
    private WeakReference<OnPlayerPlayPositionUpdateListener> mOnPlayerPlayPositionUpdateListener = new WeakReference<>(null);
    private WeakReference<OnPlayerFirstVideoFrameShowListener> mOnPlayerFirstVideoFrameShowListener = new WeakReference<>(null);
    private WeakReference<OnPlayerCachePositionUpdateListener> mOnPlayerCachePositionUpdateListener = new WeakReference<>(null);
    private WeakReference<OnPlayerAVExtraInfoListener> mOnPlayerAVExtraInfoListener = new WeakReference<>(null);
    private WeakReference<OnPlayerNetRequestStatusListener> mOnPlayerNetRequestStatusListener = new WeakReference<>(null);
    private WeakReference<OnPlayerQualityMonitorListener> mOnPlayerQualityMonitorListener = new WeakReference<>(null);
    private WeakReference<OnPlayerVideoPlayStatChangedListener> mOnPlayerVideoPlayStatChangedListener = new WeakReference<>(null);

    /**
     * Set by message 5002 and reset to 0 by stop(). While it is 0, position (5003) and cache
     * (5004) values are not cached, and seekTo clamps every target to 0.
     */
    private AtomicInteger mDuration = new AtomicInteger(0);
    /**
     * Updated by 5004 only while a duration is known; cleared on loop end, play end and stop().
     */
    private AtomicInteger mCacheTime = new AtomicInteger(0);

    /**
     * Set by message 5005 and cleared by stop(). No getter in this class reads it.
     */
    private AtomicInteger mTotalSize = new AtomicInteger(0);
    /**
     * Width and height cache the last reported video size. Message 5015 is forwarded only when the
     * size differs from these, and stop() resets both to 0 so the next report always goes through.
     */
    private AtomicInteger mVideoWidth = new AtomicInteger(0);
    private AtomicInteger mVideoHeight = new AtomicInteger(0);
    /**
     * Written by 5003 only when mDuration is positive. Loop end, play end and stop() reset it to
     * 0. getCurrentPosition returns it without asking the session.
     */
    private AtomicInteger mCurrentPosition = new AtomicInteger(0);
    /**
     * Written on the main thread by the Handler for states 1 to 6; state 7 does not change it.
     * getCurrentState asks the session instead of reading this field.
     */
    private AtomicInteger mPlayerEngineState = new AtomicInteger(0);

    /**
     * Holds the SurfaceView or TextureView chosen by PlayerOptions.usingSurfaceView; typed as
     * Object because it can be either class.
     */
    private Object mPlayerView = null;
    private PlayerOptions mPlayerOptions = null;
    /**
     * Executor that runs SEI callbacks. While it is null, SEI messages 63 to 69 are dropped.
     */
    private Executor mSeiExecutor = null;

    /**
     * Runs on whatever thread the session uses to call it. It turns one session Message into one
     * MsgParamsEventArgs, updates the cached counters, and either posts the result to the
     * main-thread Handler or hands SEI data to mSeiExecutor.
     */
    private MediaPlaySession.OnMediaSessionMessageListener mOnMediaSessionMessageListener =
            new MediaPlaySession.OnMediaSessionMessageListener() {
                @Override
                public void onMediaSessionMessage(Message msg) {
                    // use local variable of callbackParams, not use class member field
                    MsgParamsEventArgs callbackParams = new MsgParamsEventArgs();
                    // Defaults: forward to the main loop at the back of the queue. Only the
                    // resolution dedupe and the SEI branch turn forwarding off, and only
                    // first-frame jumps the queue.
                    boolean isTransmitToMainLoop = true;
                    boolean isTransmitToFrontOfQueue = false;
                    Object objValue = msg.obj;

                    // Done for every code, including ones the switch does not handle. This is how
                    // 5018 gets the path its Handler case reads from param3.
                    if (objValue instanceof String) {
                        callbackParams.param3 = (String) objValue;
                    }

                    // For 5000 this is overwritten by innerPlayerStateChange with the state number
                    // 1 to 6. Any other state keeps type 5000, which the Handler's default branch
                    // ignores.
                    callbackParams.type = msg.what;
                    switch (msg.what) {
                        case 5000: // 播放器状态变化
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param2 = msg.arg2;
                            // arg1 is the new state and arg2 goes to param2, but for state 6
                            // innerPlayerStateChange overwrites param2 with the duration.
                            innerPlayerStateChange(msg.arg1, callbackParams);
                            break;
                        case 5001: // 加载进度
                            isTransmitToFrontOfQueue = false;
                            // Loading progress in arg1, later passed to onLoadingUpdate cast to
                            // int.
                            callbackParams.param1 = msg.arg1;
                            break;
                        case 5002: // 文件时长
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            // Caching the duration here is what allows 5003 and 5004 to store
                            // values and sets the upper bound for seekTo.
                            mDuration.set(msg.arg1);
                            break;
                        case 5003: // 播放进度
                            isTransmitToFrontOfQueue = false;
                            // Position is stored only once a duration is known. For example, a
                            // 5003 arriving before 5002 leaves mCurrentPosition unchanged but is
                            // still forwarded with param1 0, so the position listener sees 0.
                            if (mDuration.get() > 0) {
                                mCurrentPosition.set(msg.arg1);
                                callbackParams.param1 = msg.arg1;
                            }
                            break;
                        case 5004: // 缓冲进度
                            isTransmitToFrontOfQueue = false;
                            // Same gate as playback progress: without a known duration the cache
                            // time is not stored and the forwarded param1 stays 0.
                            if (mDuration.get() > 0) {
                                mCacheTime.set(msg.arg1);
                                callbackParams.param1 = msg.arg1;
                            }
                            break;
                        case 5005: // 文件总大小
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            mTotalSize.set(msg.arg1);
                            break;
                        case 5009: // 统计信息
                            isTransmitToFrontOfQueue = false;
                            // param3 was already set from the String above; here param1 is filled
                            // too. A non-String obj forwards 0 and null to onPlayerStatistics.
                            if (objValue instanceof String) {
                                callbackParams.param1 = msg.arg1;
                                callbackParams.param3 = (String) objValue;
                            }
                            break;
                        case 5010: // 播放错误
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            // paramObj keeps the raw obj, which the Handler casts to String for
                            // the error URL argument. arg1 and arg2 become the error code and the
                            // extra int.
                            callbackParams.paramObj = objValue;
                            break;
                        case 5013: // 下载速度
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            // Only param1 is read by the Handler for download speed; reported as
                            // info code 0.
                            callbackParams.paramObj = objValue;
                            break;
                        case 5014: // 卡顿次数
                            isTransmitToFrontOfQueue = false;
                            // Only the raw obj is copied for this code.
                            callbackParams.paramObj = objValue;
                            break;
                        case 5015: // 视频分辨率，未变化时不通知
                            // Drops a repeated size. For example, two reports of 1280x720 in a
                            // row: the first updates the cache and is forwarded, the second finds
                            // equal values and stops here. Because the cache starts at 0x0, the
                            // first real size always passes.
                            if ((mVideoWidth.get() == msg.arg1) && (mVideoHeight.get() == msg.arg2)) {
                                isTransmitToMainLoop = false;
                            } else {
                                isTransmitToFrontOfQueue = false;
                                callbackParams.param1 = msg.arg1;
                                callbackParams.param2 = msg.arg2;
                                mVideoWidth.set(msg.arg1);
                                mVideoHeight.set(msg.arg2);
                            }
                            break;
                        case 5017: // 单次循环播放结束
                            isTransmitToMainLoop = true;
                            isTransmitToFrontOfQueue = false;
                            // Locks the player so release() cannot null the session between the
                            // check and the call.
                            synchronized (VodPlayer.this) {
                                if (null != mMediaPlaySession)
                                    mMediaPlaySession.resetSeekTime();
                            }

                            // Snapshots where the loop ended and the duration before the position
                            // and cache are cleared for the next loop.
                            callbackParams.param1 = mCurrentPosition.get();
                            callbackParams.param2 = mDuration.get();
                            mCurrentPosition.set(0);
                            mCacheTime.set(0);
                            break;
                        case 5019: // 网络请求状态
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.paramObj = objValue;
                            break;
                        case 5102: // 首帧显示，插到队列最前
                            isTransmitToMainLoop = true;
                            // First-frame is the only event put at the front of the Handler queue,
                            // so it overtakes pending progress or state callbacks. The Handler
                            // casts paramObj to Long, so the session must send a Long here.
                            isTransmitToFrontOfQueue = true;

                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            callbackParams.paramObj = objValue;
                            TLog.info(this, "first frame show, going to transmit to mainloop");
                            break;
                        // Codes 6000 to 6007 carry quality-monitor values in arg1/arg2. The
                        // Handler routes them to OnPlayerQualityMonitorListener methods: for
                        // example, 6000 to receive-to-render delay and 6004 to decode bitrate.
                        case 6000:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            break;
                        case 6001:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            break;
                        case 6002:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            break;
                        case 6003:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            break;
                        case 6004:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            break;
                        case 6005:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            break;
                        case 6006:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            callbackParams.param2 = msg.arg2;
                            break;
                        case 6007:
                            isTransmitToFrontOfQueue = false;
                            callbackParams.param1 = msg.arg1;
                            break;
                        // SEI codes; existing comment covers thread choice. These return from the
                        // method and never reach the Handler path below.
                        case 63:
                        case 64:
                        case 65:
                        case 66:
                        case 67:
                        case 68:
                        case 69:
                            // SEI 数据在调用方提供的 executor 上回调，不经过主线程
                            isTransmitToMainLoop = false;

                            // With no executor the data is discarded, including any listener that
                            // was set.
                            if (null == mSeiExecutor) {
                                return;
                            }

                            mSeiExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener is read when the task runs on the executor's
                                    // thread, not when it is queued, so the listener current at
                                    // run time is the one called.
                                    OnPlayerAVExtraInfoListener infoListener = mOnPlayerAVExtraInfoListener
                                            .get();
                                    if (null == infoListener) {
                                        return;
                                    }

                                    // Each code expects a fixed obj type: 68 and 69 carry a byte[]
                                    // plus an int in arg1, the others an ArrayList. A different
                                    // type would throw ClassCastException on the executor thread.
                                    if (msg.what == 69) {
                                        infoListener.onSEIAudioOriginalData(VodPlayer.this, (byte[]) msg.obj,
                                                msg.arg1);
                                    }

                                    if (msg.what == 68) {
                                        infoListener.onSEIVideoOriginalData(VodPlayer.this, (byte[]) msg.obj,
                                                msg.arg1);
                                    }

                                    if (msg.what == 67) {
                                        infoListener.onSEIAudioExtraInfoV0(VodPlayer.this,
                                                (ArrayList) msg.obj);
                                    }

                                    if (msg.what == 66) {
                                        infoListener.onSEIVideoExtraInfoV0(VodPlayer.this,
                                                (ArrayList) msg.obj);
                                    }

                                    if (msg.what == 64) {
                                        infoListener.onSEIMixVideoExtraInfoV1(VodPlayer.this,
                                                (ArrayList) msg.obj);
                                    }

                                    if (msg.what == 63) {
                                        infoListener.onSEIVideoExtraInfoV1(VodPlayer.this,
                                                (ArrayList) msg.obj);
                                    }

                                    if (msg.what == 65) {
                                        infoListener.onDSEMixAudioExtraInfoV1(VodPlayer.this,
                                                (ArrayList) msg.obj);
                                    }
                                }
                            });

                            // Skips the main-loop forwarding for SEI codes.
                            return;
                        default:
                            break;
                    }

                    // The first check skips the lock when forwarding is off or after release. The
                    // repeat check under the lock matches release(), which nulls mHandler under
                    // the same monitor.
                    if (null != mHandler && isTransmitToMainLoop) {
                        synchronized (VodPlayer.this) {
                            if (null != mHandler) {
                                if (isTransmitToFrontOfQueue) {
                                    // Message.obtain ties the message to mHandler and stores
                                    // callbackParams in obj, which handleMessage casts back.
                                    mHandler.sendMessageAtFrontOfQueue(Message.obtain(mHandler,
                                            MSG_CALLBACK_MAIN_LOOPER, callbackParams));
                                } else {
                                    mHandler.sendMessage(Message.obtain(mHandler, MSG_CALLBACK_MAIN_LOOPER, callbackParams));
                                }
                            }
                        }
                    }
                }
            };

    /**
     * callback params
     */
    public class MsgParamsEventArgs {
        /**
         * Session message code, or a state number 1 to 6 after innerPlayerStateChange.
         */
        public int type;    // 回调消息类型
        /**
         * param1 and param2 hold msg.arg1/arg2 widened to long, except for loop end and play end,
         * where they hold position and duration.
         */
        public long param1;
        public long param2;
        /**
         * Set from any String obj; read for statistics text and the disk-cache path.
         */
        public String param3;
        /**
         * Raw message obj for codes whose Handler case needs it; each case casts it to its
         * expected type.
         */
        public Object paramObj;
        public Bundle bundle;

        /**
         * All fields start empty, so a case that fills nothing forwards zeros and nulls.
         */
        public MsgParamsEventArgs() {
            type = 0;
            param1 = param2 = 0;
            param3 = null;
            paramObj = null;
            bundle = null;
        }
    }

    /**
     * Leaves the public constructor as the only way in, so a context and options are always
     * supplied.
     */
    private VodPlayer() {}

    /**
     * Order matters: the view must exist before setup receives it, and the listener is registered
     * before setup so any message sent during setup is seen. The Handler is created last, so until
     * then the listener finds mHandler null and forwards nothing to the main thread (SEI still
     * goes to its executor).
     */
    private void doInit(Context context, PlayerOptions playerOptions) {
        TLog.setLevel(4);
        TLog.warn(this, String.format(Locale.getDefault(), "VodPlayer create(%d)", mPlayerUID));

        // Cronet setup runs before the session is created.
        CronetInitializer.initial(context);
        // usingSurfaceView picks SurfaceView; otherwise TextureView is used.
        if (playerOptions.usingSurfaceView) {
            mPlayerView = new SurfaceView(context);
        } else {
            mPlayerView = new TextureView(context);
        }

        mMediaPlaySession = new MediaPlaySession(playerOptions);
        mMediaPlaySession.setOnMediaSessionMessageListener(mOnMediaSessionMessageListener);
        mMediaPlaySession.setup(context, mPlayerView);
        mPlayerUID = mMediaPlaySession.getUid();
        // Bound to the main looper, so every non-SEI listener call happens on the main thread
        // regardless of which thread sent the session message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CALLBACK_MAIN_LOOPER:
                        // Only the session listener posts this what, always with a
                        // MsgParamsEventArgs in obj.
                        final MsgParamsEventArgs callbackParams = (MsgParamsEventArgs) msg.obj;
                        OnPlayerPlayCompletionListener playerPlayCompletionListener = null;
                        OnPlayerCachePositionUpdateListener playerCachePositionUpdateListener = null;
                        OnPlayerInfoListener playerInfoListener = null;
                        OnPlayerPlayPositionUpdateListener playerPlayPositionUpdateListener = null;
                        OnPlayerLoadingUpdateListener playerLoadingUpdateListener = null;
                        switch (callbackParams.type) {
                            // States 1 to 5 share one pattern: log, record the state in
                            // mPlayerEngineState, then call onPlayerStateUpdate with the state and
                            // 0.
                            case 1:
                                TLog.info(this, String.format(Locale.getDefault(), "player state stopped(%d)", mPlayerUID));
                                mPlayerEngineState.set(1);
                                OnPlayerStateUpdateListener playerStateUpdateListener = mOnPlayerStateUpdateListener.get();
                                if (playerStateUpdateListener != null) {
                                    playerStateUpdateListener.onPlayerStateUpdate(VodPlayer.this, 1, 0);
                                }

                                break;
                            case 2:
                                TLog.info(this, String.format(Locale.getDefault(), "player state ready(%d)", mPlayerUID));
                                mPlayerEngineState.set(2);
                                OnPlayerStateUpdateListener playerStateUpdateListener1 = mOnPlayerStateUpdateListener
                                        .get();
                                if (playerStateUpdateListener1 != null) {
                                    playerStateUpdateListener1.onPlayerStateUpdate(VodPlayer.this, 2, 0);
                                }

                                break;
                            case 3:
                                TLog.info(this, String.format(Locale.getDefault(), "player state loading(%d)", mPlayerUID));
                                mPlayerEngineState.set(3);
                                OnPlayerStateUpdateListener playerStateUpdateListener2 = mOnPlayerStateUpdateListener
                                        .get();
                                if (playerStateUpdateListener2 != null) {
                                    playerStateUpdateListener2.onPlayerStateUpdate(VodPlayer.this, 3, 0);
                                }
                                break;
                            case 4:
                                TLog.info(this, String.format(Locale.getDefault(), "player state playing(%d)", mPlayerUID));
                                mPlayerEngineState.set(4);
                                OnPlayerStateUpdateListener playerStateUpdateListener3 = mOnPlayerStateUpdateListener
                                        .get();
                                if (playerStateUpdateListener3 != null) {
                                    playerStateUpdateListener3.onPlayerStateUpdate(VodPlayer.this, 4, 0);
                                }

                                break;
                            case 5:
                                TLog.info(this, String.format(Locale.getDefault(), "player state paused(%d)", mPlayerUID));
                                mPlayerEngineState.set(5);
                                OnPlayerStateUpdateListener playerStateUpdateListener4 = mOnPlayerStateUpdateListener
                                        .get();
                                if (playerStateUpdateListener4 != null) {
                                    playerStateUpdateListener4.onPlayerStateUpdate(VodPlayer.this, 5, 0);
                                }
                                break;
                            case 6:
                                // Play end calls the completion listener first, then records state
                                // 6, then calls the state listener.
                                TLog.info(this, String.format(Locale.getDefault(), "player play end(%d)", mPlayerUID));
                                playerPlayCompletionListener = mOnPlayerPlayCompletionListener.get();
                                if (playerPlayCompletionListener != null) {
                                    playerPlayCompletionListener.onPlayerPlayCompletion(VodPlayer.this);
                                }

                                mPlayerEngineState.set(6);
                                OnPlayerStateUpdateListener playerStateUpdateListener5 = mOnPlayerStateUpdateListener
                                        .get();
                                if (playerStateUpdateListener5 != null) {
                                    playerStateUpdateListener5.onPlayerStateUpdate(VodPlayer.this, 6, 0);
                                }
                                break;
                            // Invalid state is reported to the listener but not recorded in
                            // mPlayerEngineState.
                            case 7:
                                TLog.info(this, String.format(Locale.getDefault(), "player state invalid(%d)", mPlayerUID));
                                OnPlayerStateUpdateListener playerStateUpdateListener6 = mOnPlayerStateUpdateListener
                                        .get();
                                if (playerStateUpdateListener6 != null) {
                                    playerStateUpdateListener6.onPlayerStateUpdate(VodPlayer.this, 7, 0);
                                }
                                break;
                            // Loop end calls only onPlayerPlayCompletionOneLoop; param1/param2
                            // carry the snapshot but are not passed on.
                            case 5017:
                                TLog.info(this, String.format(Locale.getDefault(), "player one loop end(%d)", mPlayerUID));
                                playerPlayCompletionListener = mOnPlayerPlayCompletionListener.get();
                                if (playerPlayCompletionListener != null) {
                                    playerPlayCompletionListener.onPlayerPlayCompletionOneLoop(VodPlayer.this);
                                }
                                break;
                            case 5004:
                                TLog.info(this, String.format(Locale.getDefault(), "player cache (%d)", callbackParams.param1));
                                playerCachePositionUpdateListener = mOnPlayerCachePositionUpdateListener.get();
                                if (playerCachePositionUpdateListener != null) {
                                    playerCachePositionUpdateListener.onPlayerCachePositionUpdate(VodPlayer.this,
                                            callbackParams.param1);
                                }
                                break;
                            // 5018 reaches this case only through the default branch of the
                            // session listener, carrying its String obj in param3.
                            case 5018:
                                playerCachePositionUpdateListener = mOnPlayerCachePositionUpdateListener.get();
                                if (playerCachePositionUpdateListener != null) {
                                    playerCachePositionUpdateListener.onPlayerCacheWriteToDiskCompleted(VodPlayer.this,
                                            callbackParams.param3);
                                }
                                break;
                            case 5005:
                                TLog.info(
                                        this,
                                        String.format(Locale.getDefault(), "player resource total size: (%d)",
                                                callbackParams.param1, mPlayerUID));
                                // onPlayerInfo uses its own small codes: 0 download speed, 1 caton
                                // count, 2 total size, 3 duration.
                                playerInfoListener = mOnPlayerInfoListener.get();
                                if (playerInfoListener != null) {
                                    playerInfoListener.onPlayerInfo(VodPlayer.this, 2, callbackParams.param1);
                                }
                                break;
                            case 5002:
                                TLog.info(this, String.format(Locale.getDefault(), "player resource duration:%d  (%d)",
                                        callbackParams.param1, mPlayerUID));
                                playerInfoListener = mOnPlayerInfoListener.get();
                                if (playerInfoListener != null) {
                                    playerInfoListener.onPlayerInfo(VodPlayer.this, 3, callbackParams.param1);
                                }

                                break;
                            case 5003:
                                playerPlayPositionUpdateListener = mOnPlayerPlayPositionUpdateListener.get();
                                if (playerPlayPositionUpdateListener != null) {
                                    playerPlayPositionUpdateListener
                                            .onPlayerPlayPositionUpdate(VodPlayer.this, callbackParams.param1);
                                }
                                break;
                            case 5015:
                                TLog.info(
                                        this,
                                        String.format(Locale.getDefault(), "player resolution  w: %d  h: %d (%d)",
                                                callbackParams.param1, callbackParams.param2, mPlayerUID));
                                playerInfoListener = mOnPlayerInfoListener.get();
                                if (playerInfoListener != null) {
                                    playerInfoListener.onPlayerVideoSizeUpdate(VodPlayer.this,
                                            (int) callbackParams.param1, (int) callbackParams.param2);
                                }
                                break;
                            case 5013:
                                TLog.info(this, String.format(Locale.getDefault(), "player download speed(%d)",
                                        callbackParams.param1));
                                playerInfoListener = mOnPlayerInfoListener.get();
                                if (playerInfoListener != null) {
                                    playerInfoListener.onPlayerInfo(VodPlayer.this, 0, callbackParams.param1);
                                }
                                break;
                            // paramObj must be a Long; it is unboxed for both the log and the
                            // third listener argument.
                            case 5102:
                                TLog.warn(
                                        this,
                                        String.format(Locale.getDefault(), "player first frame show(%d)",
                                                ((Long) callbackParams.paramObj).intValue()));
                                OnPlayerFirstVideoFrameShowListener firstVideoFrameShowListener = mOnPlayerFirstVideoFrameShowListener
                                        .get();
                                if (firstVideoFrameShowListener != null) {
                                    firstVideoFrameShowListener.onPlayerFirstVideoFrameShow(VodPlayer.this,
                                            (int) callbackParams.param1, (int) callbackParams.param2,
                                            ((Long) callbackParams.paramObj).intValue());
                                }
                                break;
                            case 5001:
                                TLog.debug(this, String.format(Locale.getDefault(), "player loading (%d)", callbackParams.param1));
                                playerLoadingUpdateListener = mOnPlayerLoadingUpdateListener.get();
                                if (playerLoadingUpdateListener != null) {
                                    playerLoadingUpdateListener.onLoadingUpdate(VodPlayer.this,
                                            (int) callbackParams.param1);
                                }
                                break;
                            case 5014:
                                TLog.info(
                                        this,
                                        String.format(Locale.getDefault(), "player caton times: %d  (%d)",
                                                callbackParams.param1, mPlayerUID));
                                playerInfoListener = mOnPlayerInfoListener.get();
                                if (playerInfoListener != null) {
                                    playerInfoListener.onPlayerInfo(VodPlayer.this, 1, callbackParams.param1);
                                }
                                break;
                            // Logged to both Android Log and TLog, then paramObj is passed as a
                            // String with the error code and second int.
                            case 5010:
                                Log.i("transvod", "player error code " + callbackParams.param1);
                                TLog.error(this,
                                        String.format(Locale.getDefault(), "player error code : %d",
                                                callbackParams.param1));
                                OnPlayerErrorListener playerErrorListener = mOnPlayerErrorListener.get();
                                if (playerErrorListener != null) {
                                    playerErrorListener.onPlayerError(VodPlayer.this, (String) callbackParams.paramObj,
                                            (int) callbackParams.param1, (int) callbackParams.param2);
                                }

                                break;
                            case 5009:
                                OnPlayerStatisticsListener playerStatisticsListener = mOnPlayerStatisListener.get();
                                if (playerStatisticsListener != null) {
                                    playerStatisticsListener.onPlayerStatistics(VodPlayer.this,
                                            (int) callbackParams.param1, callbackParams.param3);
                                }
                                break;
                            case 5019:
                                OnPlayerNetRequestStatusListener netRequestStatusListener = mOnPlayerNetRequestStatusListener
                                        .get();

                                if (null != netRequestStatusListener) {
                                    // paramObj is expected to be a NetRequestStatusInfo; its
                                    // server IP is logged after the listener returns.
                                    NetRequestStatusInfo infoItem = (NetRequestStatusInfo) callbackParams.paramObj;
                                    netRequestStatusListener.onPlayerNetRequestStatus(VodPlayer.this,
                                            (int) callbackParams.param1, infoItem);
                                    TLog.info(
                                            this,
                                            String.format(Locale.getDefault(), "player serverIp : %s",
                                                    infoItem.mServerIp));
                                } else {
                                    TLog.error(this, "OnPlayerNetRequestStatusListener is null");
                                }

                                break;
                            // 5201 and 5202 map to onPlayerVideoPlayPaused(true) and (false).
                            case 5201:
                                OnPlayerVideoPlayStatChangedListener playerVideoPlayStatChangedListener = mOnPlayerVideoPlayStatChangedListener
                                        .get();
                                if (null != playerVideoPlayStatChangedListener) {
                                    playerVideoPlayStatChangedListener.onPlayerVideoPlayPaused(true);
                                }
                                break;
                            case 5202:
                                OnPlayerVideoPlayStatChangedListener playerVideoPlayStatChangedListener1 = mOnPlayerVideoPlayStatChangedListener
                                        .get();
                                if (null != playerVideoPlayStatChangedListener1) {
                                    playerVideoPlayStatChangedListener1.onPlayerVideoPlayPaused(false);
                                }
                                break;
                            // EGL setup failure is reported as an error with the current URL, code
                            // 5200 and 0 as the second int.
                            case 5200:
                                Log.i("transvod", "play egl setup fail");
                                TLog.error(this,
                                        String.format(Locale.getDefault(), "egl setup failed"
                                        ));
                                OnPlayerErrorListener playerErrorListener1 = mOnPlayerErrorListener.get();
                                if (playerErrorListener1 != null) {
                                    playerErrorListener1.onPlayerError(VodPlayer.this, mCurUrl, 5200, 0);
                                }
                                break;
                            case 6000:
                                OnPlayerQualityMonitorListener monitorListener = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener) {
                                    monitorListener.onPlayerReceiveToRenderDelay(VodPlayer.this,
                                            (int) callbackParams.param1);
                                }
                                break;
                            case 6001:
                                OnPlayerQualityMonitorListener monitorListener1 = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener1) {
                                    monitorListener1.onPlayerRenderFramerate(VodPlayer.this,
                                            (int) callbackParams.param1);
                                    Log.i("hello", "rendering frameRate " + (int) callbackParams.param1);
                                }
                                break;
                            case 6002:
                                OnPlayerQualityMonitorListener monitorListener2 = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener2) {
                                    monitorListener2.onPlayerDecodeType(VodPlayer.this, (int) callbackParams.param1);
                                }
                                break;
                            case 6003:
                                OnPlayerQualityMonitorListener monitorListener3 = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener3) {
                                    TLog.info(this, String.format(Locale.getDefault(),
                                            "decoder output size %d * %d", (int) callbackParams.param1,
                                            (int) callbackParams.param2));
                                    monitorListener3.onPlayerDecodeOuputSize(VodPlayer.this,
                                            (int) callbackParams.param1,
                                            (int) callbackParams.param2);
                                } else {
                                    TLog.info(this, "OnPlayerQualityMonitorListener is null");
                                }
                                break;
                            case 6006:
                                OnPlayerQualityMonitorListener monitorListener4 = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener4) {
                                    // param1 equal to 1 becomes the boolean argument; param2 is
                                    // passed as the int.
                                    monitorListener4.onPlayerAudioStalls(VodPlayer.this,
                                            (int) callbackParams.param1 == 1, (int) callbackParams.param2);
                                }
                                break;
                            case 6007:
                                OnPlayerQualityMonitorListener monitorListener5 = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener5) {
                                    monitorListener5.onPlayerDecodeFps(VodPlayer.this,
                                            callbackParams.param1);
                                } else {
                                    TLog.info(this, "OnPlayerQualityMonitorListener is null");
                                }
                                break;
                            case 6005:
                                OnPlayerQualityMonitorListener monitorListener6 = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener6) {
                                    // Same mapping as audio stalls: param1 == 1 becomes the
                                    // boolean, param2 the int.
                                    monitorListener6.onPlayerVideoStalls(VodPlayer.this,
                                            (int) callbackParams.param1 == 1, (int) callbackParams.param2);
                                }
                                break;
                            case 6004:
                                OnPlayerQualityMonitorListener monitorListener7 = mOnPlayerQualityMonitorListener.get();
                                if (null != monitorListener7) {
                                    monitorListener7.onPlayerDecodeBitrate(VodPlayer.this,
                                            (int) callbackParams.param1,
                                            (int) callbackParams.param2);
                                    Log.i("hello", "videoBitrate " + (int) callbackParams.param1 + " audioBitrate " + (int) callbackParams.param2);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Runs on the session's callback thread, before posting. It maps the session state into
     * callbackParams.type; states outside 1 to 6 leave type as 5000.
     */
    private void innerPlayerStateChange(int state, MsgParamsEventArgs callbackParams) {
        TLog.info(this, String.format(
                "mPlayerUID = %d, MET_CALLBACK_PLAYER_STATE_CHANGE state = %d",
                mPlayerUID, state));

        switch (state) {
            case 1:
                callbackParams.type = 1;
                break;
            case 2:
                callbackParams.type = 2;
                break;
            case 3:
                callbackParams.type = 3;
                break;
            case 4:
                callbackParams.type = 4;
                break;
            case 5:
                callbackParams.type = 5;
                break;
            case 6:
                // 播放结束：带出结束时的进度和时长，并清零进度
                callbackParams.type = 6;

                // Snapshots the end position and duration for the play-end event, then clears
                // position and cache time so a replay starts from 0.
                callbackParams.param1 = mCurrentPosition.get();
                callbackParams.param2 = mDuration.get();
                mCurrentPosition.set(0);
                mCacheTime.set(0);
                break;
        }
    }

    /**
     * 创建播放器
     */
    public VodPlayer(Context context, PlayerOptions cfg) {
        // Measures the whole construction, including Cronet and session setup, for one log line.
        long startTs = System.currentTimeMillis();
        mPlayerOptions = cfg;
        doInit(context, cfg);
        long valTime = System.currentTimeMillis() - startTs;
        TLog.warn(this, "[transvod] create VodPlayer cost: " + valTime + " sdkversion: " + getVersion());
    }

    /**
     * 获取SDK版本号
     *
     * @return
     */
    public static String getVersion() {
        // Fixed version string, also written to the creation log.
        return "11.1.10.sky-av1";
    }

    /**
     * 是否支持H264硬件加速
     *
     * @return
     */
    public static boolean isSupportH264HwDecode() {
        // Static codec checks that need no player instance.
        return CodecCheckHelper.isSupportH264HwDecode();
    }

    /**
     * 是否支持H265硬件加速
     *
     * @return
     */
    public static boolean isSupportH265HwDecode() {
        return CodecCheckHelper.isSupportH265HwDecode();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 获取当前的播放进度
     *
     * @return
     */
    public long getCurrentPosition() {
        TLog.info(this, mPlayerUID + "VodPlay.getCurrentPosition enter.");
        // Returns the cached value from 5003, so it reads 0 before a duration arrives and after
        // loop end, play end or stop().
        return mCurrentPosition.get();
    }

    /**
     * Asks the session directly under the lock; returns 0 after release().
     */
    public int getCurrentState() {
        synchronized (this) {
            if (null != mMediaPlaySession) {
                return mMediaPlaySession.getCurrentState();
            } else {
                return 0;
            }
        }
    }

    /**
     * 获取当前文件总时长
     *
     * @return
     */
    public long getDuration() {
        TLog.info(this, mPlayerUID + "VodPlay.getDuration enter.");
        return mDuration.get();
    }

    /**
     * 获取播放器的唯一ID
     *
     * @return
     */
    public int getPlayerUID() {
        TLog.info(this, mPlayerUID + "VodPlay.getPlayerUID enter.");
        // After construction this is the session's uid, not the object hash.
        return mPlayerUID;
    }

    /**
     * 获取当前播放用的 TextureView 或者 SurfaceView
     *
     * @return
     */
    public Object getPlayerView() {
        TLog.info(this, mPlayerUID + "VodPlay.getPlayerView enter.");
        return mPlayerView;
    }

    public String getPlayingUrl() {
        synchronized (this) {
            // Set only by setDataSource while a session exists; not cleared by stop() or
            // release().
            return mCurUrl;
        }
    }

    /**
     * 获取视频高度
     *
     * @return
     */
    public int getVideoHeight() {
        // Cached from 5015; 0 until a size is reported and after stop().
        return mVideoHeight.get();
    }

    /**
     * 获取视频宽度
     *
     * @return
     */
    public int getVideoWidth() {
        return mVideoWidth.get();
    }

    /**
     * H264是否启用硬件解码
     *
     * @return
     */
    public boolean isH264HwDecodeEnabled() {
        // Reads the options passed to the constructor, not the session; 1 means hardware decoding
        // is on for that codec.
        return mPlayerOptions.avcCodec == 1;
    }

    /**
     * H265是否启用硬件解码
     *
     * @return
     */
    public boolean isH265HwDecodeEnabled() {
        return mPlayerOptions.hevcCodec == 1;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        String logInfo = mPlayerUID + " VodPlay.pause. ";
        Log.i("transvod", logInfo);
        TLog.warn(this, mPlayerUID + " VodPlay.pause enter.");
        // Does nothing after release().
        synchronized (this) {
            if (null != mMediaPlaySession) {
                mMediaPlaySession.pause();
            }
        }
    }

    public void pausePlayWithAudio() {
        TLog.info(this, mPlayerUID + "VodPlay.pausePlayWithAudio enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Forwards to the session's audio-only pause; no-op after release().
                mMediaPlaySession.pausePlayWithAudio();
            }
        }
    }

    public void pausePlayWithVideo() {
        TLog.info(this, mPlayerUID + "VodPlay.pausePlayWithVideo enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Forwards to the session's video-only pause; no-op after release().
                mMediaPlaySession.pausePlayWithVideo();
            }
        }
    }

    /**
     * 释放播放器资源，之后播放器不可用
     */
    public void release() {
        Log.i("transvod", mPlayerUID + "VodPlay release.");
        TLog.warn(this, mPlayerUID + "VodPlay release enter.");
        // Releases the session, then drops every pending Handler message so queued callbacks do
        // not fire. SEI tasks already given to mSeiExecutor are not affected.
        synchronized (this) {
            if (null != mMediaPlaySession) {
                mMediaPlaySession.release();
                mMediaPlaySession = null;
            }

            if (null != mHandler) {
                // A null token in removeCallbacksAndMessages removes all messages and callbacks
                // for this Handler.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        Log.i("transvod", mPlayerUID + " VodPlay.resume. ");
        TLog.warn(this, mPlayerUID + " VodPlay.resumeenter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Does nothing after release().
                mMediaPlaySession.resume();
            }
        }
    }

    public void resumePlayWithAudio() {
        TLog.info(this, mPlayerUID + "VodPlay.resumePlayWithAudio enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Forwards to the session's audio-only resume; no-op after release().
                mMediaPlaySession.resumePlayWithAudio();
            }
        }
    }

    public void resumePlayWithVideo() {
        TLog.info(this, mPlayerUID + "VodPlay.resumePlayWithVideo enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Forwards to the session's video-only resume; no-op after release().
                mMediaPlaySession.resumePlayWithVideo();
            }
        }
    }

    public void screenShot(Executor executor, VodPlayerScreenShotCallback callback) {
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // After release() the request is skipped and the callback is never called.
                mMediaPlaySession.screenShot(executor, callback);
            }
        }
    }

    /**
     * seek到某个位置
     *
     * @param seekToTime 目标位置，限制在 [0, duration] 之内
     */
    public void seekTo(long seekToTime) {
        // Clamps the target to [0, duration]. For example, with duration 60000 a target of 75000
        // becomes 60000 and -5 becomes 0; while duration is still 0 every target becomes 0.
        TLog.warn(this, mPlayerUID + " VodPlay.seekTo enter.  seekToTime: " + seekToTime);
        synchronized (this) {
            if (seekToTime > mDuration.get()) {
                seekToTime = mDuration.get();
            }

            if (seekToTime < 0) {
                seekToTime = 0;
            }

            if (null != mMediaPlaySession) {
                mMediaPlaySession.seekTo(seekToTime);
            }
        }

    }

    /**
     * 设置播放数据源
     *
     * @param source
     */
    public void setDataSource(DataSource source) {
        // The URL is recorded only when a session exists, so after release() getPlayingUrl keeps
        // its old value.
        synchronized (this) {
            if (null != mMediaPlaySession) {
                mCurUrl = source.getUrl();
                mMediaPlaySession.setDataSource(source);
            }
        }
    }

    /**
     * 视频显示方式
     *
     * @param displayMode 见 VIDEO_DISPLAY_MODE_*
     */
    public void setDisplayMode(int displayMode) {
        TLog.info(this, mPlayerUID + "displayMode: " + displayMode + " enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Values are the VIDEO_DISPLAY_MODE_* constants, passed through unchanged.
                mMediaPlaySession.setDisplayMode(displayMode);
            }
        }
    }

    public void setIsSpecialMp4WithAlpha(boolean isSpecialMp4WithAlpha) {
        TLog.info(this, mPlayerUID + "isSpecialMp4WithAlpha: " + isSpecialMp4WithAlpha + " enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Passed straight to the session; no-op after release().
                mMediaPlaySession.setIsSpecialMp4WithAlpha(isSpecialMp4WithAlpha);
            }
        }
    }

    /**
     * 设置播放器循环次数
     *
     * @param isLoop 循环次数
     */
    public void setNumberOfLoops(int isLoop) {
        TLog.info(this, mPlayerUID + "VodPlay enter.  setNumberOfLoops: " + isLoop);
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // The count is forwarded as given.
                mMediaPlaySession.setNumberOfLoops(isLoop);
            }
        }
    }

    /**
     * Not locked: the listener is stored weakly and the executor strongly. A null executor makes
     * the session listener drop all SEI data.
     */
    public void setOnPlayerAVExtraInfoListener(Executor executor,
                                               OnPlayerAVExtraInfoListener listener) {
        mOnPlayerAVExtraInfoListener = new WeakReference<>(listener);
        mSeiExecutor = executor;
    }

    public void setOnPlayerCachePositionUpdateListener(OnPlayerCachePositionUpdateListener listener) {
        // Replaces the previous reference; null turns off cache position and disk-write callbacks.
        mOnPlayerCachePositionUpdateListener = new WeakReference<OnPlayerCachePositionUpdateListener>(
                listener);
    }

    public void setOnPlayerErrorListener(OnPlayerErrorListener listener) {
        // Receives both session errors (5010) and EGL setup failure (5200).
        mOnPlayerErrorListener = new WeakReference<OnPlayerErrorListener>(listener);
    }

    public void setOnPlayerFirstVideoFrameShowListener(OnPlayerFirstVideoFrameShowListener listener) {
        mOnPlayerFirstVideoFrameShowListener = new WeakReference<OnPlayerFirstVideoFrameShowListener>(listener);
    }

    public void setOnPlayerInfoListener(OnPlayerInfoListener listener) {
        // Receives onPlayerInfo codes 0 to 3 and video size changes.
        mOnPlayerInfoListener = new WeakReference<OnPlayerInfoListener>(listener);
    }

    public void setOnPlayerLoadingUpdateListener(OnPlayerLoadingUpdateListener listener) {
        mOnPlayerLoadingUpdateListener = new WeakReference<OnPlayerLoadingUpdateListener>(
                listener);
    }

    /**
     * 设置网络请求监听器
     *
     * @param listener
     */
    public void setOnPlayerNetRequestStatusListener(
            OnPlayerNetRequestStatusListener listener) {
        // While this is unset, 5019 messages only log an error on the main thread.
        mOnPlayerNetRequestStatusListener = new WeakReference<OnPlayerNetRequestStatusListener>(
                listener);
    }

    public void setOnPlayerPlayCompletionListener(OnPlayerPlayCompletionListener listener) {
        mOnPlayerPlayCompletionListener = new WeakReference<OnPlayerPlayCompletionListener>(
                listener);
    }

    public void setOnPlayerPlayPositionUpdateListener(OnPlayerPlayPositionUpdateListener listener) {
        mOnPlayerPlayPositionUpdateListener = new WeakReference<OnPlayerPlayPositionUpdateListener>(
                listener);
    }

    public void setOnPlayerQualityMonitorListener(OnPlayerQualityMonitorListener listener) {
        // One listener receives all 6000 to 6007 quality callbacks.
        this.mOnPlayerQualityMonitorListener = new WeakReference<>(listener);
    }

    public void setOnPlayerStateUpdateListener(OnPlayerStateUpdateListener listener) {
        // Receives states 1 to 7 with a second argument of 0.
        mOnPlayerStateUpdateListener = new WeakReference<OnPlayerStateUpdateListener>(listener);
    }

    public void setOnPlayerStatisticsListener(OnPlayerStatisticsListener listener) {
        mOnPlayerStatisListener = new WeakReference<OnPlayerStatisticsListener>(listener);
    }

    public void setOnPlayerVideoPlayStatChangedListener(OnPlayerVideoPlayStatChangedListener listener) {
        // Receives 5201 and 5202 as paused true or false.
        mOnPlayerVideoPlayStatChangedListener = new WeakReference<OnPlayerVideoPlayStatChangedListener>(listener);
    }

    /**
     * 设置方向模式
     *
     * @param orientationMode
     */
    public void setOrientateMode(int orientationMode) {
        TLog.info(this, mPlayerUID + "orientateMode: " + orientationMode + " enter.");

        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Value is passed to the session unchanged.
                mMediaPlaySession.setOrientationMode(orientationMode);
            }
        }
    }

    /**
     * 设置视频的旋转角度
     *
     * @param rotateMode 0表示旋转0度，1表示旋转90度，2表示旋转180度，3表示旋转270度
     * @see #VIDEO_ROTATE_MODE_0
     * @see #VIDEO_ROTATE_MODE_90
     * @see #VIDEO_ROTATE_MODE_180
     * @see #VIDEO_ROTATE_MODE_270
     */
    public void setRotateMode(int rotateMode) {
        TLog.info(this, mPlayerUID + "rotateMode: " + rotateMode + " enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Value is passed to the session unchanged.
                mMediaPlaySession.setRotateMode(rotateMode);
            }
        }
    }

    public void setVideoExtrasInfoEnable(boolean enable) {
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Forwarded to the session; no-op after release().
                mMediaPlaySession.setVideoExtrasInfoEnable(enable);
            }
        }
    }

    /**
     * 设置播放窗口的音量大小
     *
     * @param volume
     */
    public void setVolume(int volume) {
        TLog.info(this, mPlayerUID + "volume:" + volume + " enter.");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Value is passed to the session unchanged.
                mMediaPlaySession.setVolume(volume);
            }
        }
    }

    /**
     * 开始播放
     *
     * @return 播放器已释放时返回 -1
     */
    public int start() {
        TLog.warn(this, mPlayerUID + " VodPlay.start enter. ");
        Log.i("transvod", mPlayerUID + " VodPlay.start enter. ");
        synchronized (this) {
            if (null != mMediaPlaySession) {
                // Returns the session's own result, or -1 once release() has cleared the session.
                return mMediaPlaySession.start();
            } else {
                return -1;
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        String logInfo1 = mPlayerUID + "VodPlay stop.";
        Log.i("transvod", logInfo1);
        TLog.warn(this, mPlayerUID + " VodPlay.stop enter.");
        // Clears the cached values even if the session is gone. Afterwards, position and cache
        // updates are ignored until a new duration arrives, and the next resolution report is
        // always forwarded.
        synchronized (this) {
            if (null != mMediaPlaySession) {
                mMediaPlaySession.stop();
            }

            mTotalSize.set(0);
            mCacheTime.set(0);
            mDuration.set(0);
            mCurrentPosition.set(0);
            mVideoWidth.set(0);
            mVideoHeight.set(0);
        }
    }

    /**
     * Called by the session with the captured frame; the executor given to screenShot is passed
     * along with it.
     */
    public static interface VodPlayerScreenShotCallback {
        public void onScreenShot(Bitmap bitmap);
    }
}
