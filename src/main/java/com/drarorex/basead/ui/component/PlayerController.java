/*
 * Wraps a player view found inside a parent layout and turns its playback callbacks into tracking
 * events and host notifications. The constructor finds the view. createPlayer then installs an
 * internal listener on it and initialises it. That listener first calls the private report
 * helpers, which pull event data from the DataProvider and pass it to EventSender with a numeric
 * event code, and then forwards to the optional PlayerListener. Pause, resume and stop calls from
 * the host also send events, while pause-progress and release reports run on HandlerPool with
 * figures from ProgressManager. switchPlayerView swaps in a new view without a listener or init,
 * so createPlayer has to run after it for events to flow.
 */
package com.drarorex.basead.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.drarorex.basead.tracking.EventSender;
import com.drarorex.basead.tracking.play.PlayTracker;
import com.drarorex.basead.error.ErrorInfo;
import com.drarorex.basead.entity.PlayConfig;
import com.drarorex.basead.entity.PlayEventData;
import com.drarorex.basead.entity.PlayStatsRecord;
import com.drarorex.basead.ui.listener.PlayStateListener;
import com.drarorex.basead.ui.animplayerview.AlbumScaleAnimPlayerView;
import com.drarorex.basead.ui.animplayerview.BaseAnimPlayerView;
import com.drarorex.basead.ui.animplayerview.BasePlayerView;
import com.drarorex.basead.ui.animplayerview.EmptyAnimPlayer;
import com.drarorex.basead.ui.animplayerview.GuideToClickAnimPlayerView;
import com.drarorex.basead.ui.animplayerview.RedPacketAnimPlayerView;
import com.drarorex.basead.ui.animplayerview.ViewPagerAnimPlayerView;
import com.drarorex.basead.ui.animplayerview.WebLandpagePlayerView;
import com.drarorex.core.api.IOfferClickHandler;
import com.drarorex.core.common.progress.ProgressInfo;
import com.drarorex.core.common.progress.ProgressManager;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.offer.NativeOffer;
import com.drarorex.core.common.offer.OfferSettings;
import com.drarorex.core.common.util.ResourceUtils;
import com.drarorex.core.common.util.ViewHelper;
import com.drarorex.core.common.task.handler.HandlerPool;
import com.drarorex.core.common.tracking.ProgressReporter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerController {
    public final String tag = PlayerController.class.getSimpleName();
    public Context context;
    /**
     * Set from ViewHelper.getOrientation by the short constructor; buildPlayStats maps 2 to
     * playType 4 and any other value to 1.
     */
    public int mode;
    public AdConfig adConfig;
    public boolean mute;
    /**
     * May be null if the id lookup finds no view, or after detachPlayerView, which is why most
     * methods check it first.
     */
    public BasePlayerView playerView;
    public DataInfo offer;
    public PlayStateListener callback;
    public BasePlayerView.PlayerListener playerListener;
    public DataProvider dataProvider;
    /**
     * Keys of progress marks already sent, created lazily by reportProgressMarks and never cleared
     * here, so each mark fires at most once per controller, even across replays.
     */
    public ConcurrentHashMap<Integer, Boolean> reportedMarks;
    /**
     * Built by createPlayer and kept so replayVideo can reattach the same listener.
     */
    public BasePlayerView.PlayerListener internalListener;
    /**
     * Position in milliseconds captured when playback resumes; buildPlayStats treats 0 as a start
     * from the beginning.
     */
    public long lastPosition;
    /**
     * Wall-clock milliseconds at play start or resume, used as the stats start time.
     */
    public long lastTimestamp;

    public PlayerController(View parentView, AdConfig adConfig, DataInfo offer) {
        this(parentView, adConfig, offer, ViewHelper.getOrientation(parentView.getContext()));
    }

    public PlayerController(View parentView, AdConfig adConfig, DataInfo offer, int mode) {
        this.context = parentView.getContext();
        this.adConfig = adConfig;
        this.offer = offer;
        this.mode = mode;
        // The id is resolved by name at runtime, and findViewById returns null when no child has
        // that id.
        int layoutID = ResourceUtils.getResId(context, "myoffer_player_view_id", "id");
        this.playerView = parentView.findViewById(layoutID);
    }

    public final void setPlayerListener(BasePlayerView.PlayerListener listener) {
        this.playerListener = listener;
    }

    public final void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public final void showPlayer() {
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while the view sits in a ViewGroup, which switchPlayerView needs in order to
     * replace it.
     */
    public final boolean isAttached() {
        return playerView != null && playerView.getParent() != null
                && playerView.getParent() instanceof ViewGroup;
    }

    /**
     * Drops the reference only when the view had a parent; afterwards playback calls do nothing or
     * return defaults.
     */
    public final void detachPlayerView() {
        if (playerView != null && playerView.getParent() != null) {
            final ViewGroup parYent = (ViewGroup) (playerView.getParent());
            parYent.removeView(playerView);
            playerView = null;
        }
    }

    /**
     * Applies at once to the current view; createPlayer later overwrites the stored flag with its
     * own argument.
     */
    public final void setMute(boolean isMute) {
        this.mute = isMute;
        if (playerView != null) {
            playerView.setMute(isMute);
        }
    }

    public final void reportProgressEvent(final int eventID) {
        // Captured before pausing, because afterwards isPlaying would report false; only a video
        // that was running leads to the pause-progress report.
        boolean isPlaying = isPlaying();
        pausePlayback();
        if (isPlaying) {
            // Position, length and accelerated values are read on a HandlerPool task; the
            // accelerated values stay 0 when there is no offer or no ProgressInfo for its id.
            HandlerPool.getInstance().execute(new Runnable() {
                public void run() {
                    long currentPos = getCurrentPosition();
                    long total = getVideoLength();
                    long acceleratedDuration = 0;
                    long acceleratedVideoLength = 0;

                    if (offer != null) {
                        ProgressInfo progressInfo = ProgressManager.getInstance().get(offer.getOfferId());

                        if (progressInfo != null) {
                            acceleratedDuration = progressInfo.getAcceleratedDuration();
                            acceleratedVideoLength = progressInfo.getAcceleratedVideoLength();
                        }
                    }
                    ProgressReporter.reportPause(adConfig, offer, eventID, currentPos, acceleratedDuration, total, acceleratedVideoLength);
                }
            }, 8, true);
        }
    }

    public final void setCallback(PlayStateListener callback) {
        this.callback = callback;
    }

    /**
     * Does nothing unless the view is playing, so stopping a paused or finished video sends no
     * event 16 and leaves its child views in place.
     */
    public final void stopPlayback() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.stop();
            playerView.removeAllViews();
            if (dataProvider != null) {
                PlayEventData eventData = dataProvider.getTrackingData();
                eventData.playConfig = dataProvider.getPlayConfig();
                EventSender.send(16, offer, eventData);
            }
        }
    }

    public final void resumePlayback() {
        if (playerView != null && playerView.hasVideo()) {
            // Only a change from not playing records the resume point for buildPlayStats; start()
            // is called either way.
            if (!playerView.isPlaying() && dataProvider != null) {
                lastTimestamp = System.currentTimeMillis();
                this.lastPosition = playerView.getCurrentPosition();
                // Event 15 marks a mid-video resume: a position of 4000 ms sends it, a position of
                // 0 does not.
                if (lastPosition != 0) {
                    PlayEventData data15 = dataProvider.getTrackingData();
                    EventSender.send(15, offer, data15);
                }
            }

            playerView.start();
        }
    }

    /**
     * Event 11 is sent only when the view was playing, but pause() is called regardless.
     */
    public final void pausePlayback() {
        if (playerView != null) {
            if (playerView.isPlaying()) {
                if (dataProvider != null) {
                    final PlayEventData eventData = dataProvider.getTrackingData();
                    EventSender.send(11, offer, eventData);
                }
            }
            playerView.pause();
        }
    }

    public final boolean isMuted() {
        if (playerView != null) {
            return playerView.isMute();
        }
        return false;
    }

    public final boolean isWebLandpage() {
        return playerView != null && (playerView instanceof WebLandpagePlayerView);
    }

    /**
     * Returns 0 when there is no view, so callers cannot tell a missing view from an empty video.
     */
    public final long getVideoLength() {
        return playerView != null ? playerView.getVideoLength() : 0;
    }

    public final long getCurrentPosition() {
        return playerView != null ? playerView.getCurrentPosition() : 0;
    }

    public final boolean isPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    public final boolean isCompleted() {
        return playerView != null && playerView.isPlayCompletion();
    }

    public final BasePlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Clearing the provider and callback means no report helper sends events and notifyPlayerEvent
     * does nothing until setDataProvider and setCallback are called again; playerListener still
     * receives callbacks.
     */
    public final void replayVideo() {
        if (playerView != null) {
            dataProvider = null;
            callback = null;
            // internalListener is null unless createPlayer has already run on this controller.
            playerView.setListener(internalListener);
            playerView.rePlayVideo();
        }
    }

    /**
     * Returns the current view, or null when none was found, in which case no listener is built.
     */
    public final BasePlayerView createPlayer(boolean isMute, final List<Bitmap> imgList) {
        mute = isMute;
        if (playerView != null) {
            // Each callback reports tracking first, then forwards to the host's playerListener,
            // which may be null.
            internalListener = new BasePlayerView.PlayerListener() {
                @Override
                public void onVideoPlayStart() {
                    if (callback != null) {
                        // The duration reaches the callback before code 101; lastTimestamp is then
                        // reset so stats measure from play start.
                        long videoLen = playerView.getVideoLength();
                        callback.onVideoDuration(videoLen);
                    }
                    notifyPlayerEvent(101);
                    lastTimestamp = System.currentTimeMillis();
                    reportStart();
                    if (playerListener != null) {
                        playerListener.onVideoPlayStart();
                    }
                }

                @Override
                public void onVideoLoaded() {

                }

                @Override
                public void onVideoReplay(int btnPosition) {
                    reportReplay();
                    if (playerListener != null) {
                        playerListener.onVideoReplay(btnPosition);
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    notifyPlayerEvent(107);
                    reportCompletion();
                    if (playerListener != null) {
                        playerListener.onVideoPlayEnd();
                    }
                }

                @Override
                public void onVideoPause() {
                    reportVideoState(true);
                    if (playerListener != null) {
                        playerListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoResume() {
                    reportVideoState(false);
                    if (playerListener != null) {
                        playerListener.onVideoResume();
                    }
                }

                @Override
                public void onVideoTrack() {
                    new PlayTracker(adConfig.requestId, offer, adConfig.placementId).report();
                    if (playerListener != null) {
                        playerListener.onVideoTrack();
                    }
                }

                @Override
                public void onVideoEndCard(long currentPosition) {
                    reportEndCard();
                    if (playerListener != null) {
                        playerListener.onVideoEndCard(currentPosition);
                    }
                }

                @Override
                public void onVideoProgress(long currentPosition) {
                    reportProgressMarks(currentPosition);
                    if (playerListener != null) {
                        playerListener.onVideoProgress(currentPosition);
                    }
                }

                @Override
                public void onVideoError(ErrorInfo error) {
                    // After logging, play stats are built with isManual false, which gives
                    // endReason 2.
                    error.logError();
                    notifyPlayerEvent(108);
                    reportPlayStats();
                    if (playerListener != null) {
                        playerListener.onVideoError(error);
                    }

                }

                @Override
                public void onVideoProgressPercent(int progress) {
                    reportQuarterMark(progress);
                    if (playerListener != null) {
                        playerListener.onVideoProgressPercent(progress);
                    }
                }
            };
            // The listener is attached before init, so callbacks raised during init are already
            // handled.
            playerView.setListener(internalListener);
            playerView.init(offer, adConfig, mute, imgList);
        }
        return playerView;
    }

    /**
     * Releases the view at once but reads position and length later on a HandlerPool task; with no
     * view both read as 0.
     */
    public final void releasePlayer(final int action) {
        if (playerView != null) {
            playerView.release();
        }
        HandlerPool.getInstance().execute(new Runnable() {
            public void run() {
                long currentPos = getCurrentPosition();
                long total = getVideoLength();
                long acceleratedDuration = 0;
                long acceleratedVideoLength = 0;

                if (offer != null) {
                    ProgressInfo progressInfo = ProgressManager.getInstance().get(offer.getOfferId());

                    if (progressInfo != null) {
                        acceleratedDuration = progressInfo.getAcceleratedDuration();
                        acceleratedVideoLength = progressInfo.getAcceleratedVideoLength();
                    }
                }
                ProgressReporter.reportRelease(adConfig, offer, action, currentPos, acceleratedDuration, total, acceleratedVideoLength);
            }
        }, 8, true);
    }

    /**
     * Styles 1 to 5 and 101 each choose a view type, and any other style falls back to
     * EmptyAnimPlayer, as style 1 does. The current view must be attached to a ViewGroup.
     */
    public final void switchPlayerView(int unitStyle) {
        if (playerView != null) {
            BaseAnimPlayerView alternative;
            switch (unitStyle) {
                case 1:
                    alternative = new EmptyAnimPlayer(context);
                    break;
                case 2:
                    alternative = new GuideToClickAnimPlayerView(context);
                    break;
                case 3:
                    alternative = new RedPacketAnimPlayerView(context);
                    break;
                case 4:
                    alternative = new ViewPagerAnimPlayerView(context);
                    break;
                case 5:
                    alternative = new AlbumScaleAnimPlayerView(context);
                    break;
                case 101:
                    alternative = new WebLandpagePlayerView(context);
                    break;
                default:
                    alternative = new EmptyAnimPlayer(context);
                    break;
            }
            // Kept hidden until showPlayer makes it visible.
            alternative.setVisibility(View.GONE);
            final ViewGroup parYent = (ViewGroup) (playerView.getParent());
            // Inserted at the old view's index with its layout params, so it takes the same slot
            // before the old view is removed.
            parYent.addView(alternative, parYent.indexOfChild(playerView), playerView.getLayoutParams());
            parYent.removeView(playerView);
            this.playerView = alternative;
        }
    }

    private void reportReplay() {
        if (dataProvider != null) {
            PlayEventData eventData = dataProvider.getTrackingData();
            eventData.playConfig = dataProvider.getPlayConfig();
            EventSender.send(14, offer, eventData);
        }
    }

    private void reportStart() {
        if (dataProvider != null) {
            PlayEventData eventData = dataProvider.getTrackingData();
            EventSender.send(1, offer, eventData);
        }
    }

    /**
     * Maps 25, 50 and 75 to event codes 2, 3 and 4; nothing is sent for other values.
     */
    private void reportQuarterMark(int quarter) {
        if (dataProvider != null) {
            PlayEventData eventData = dataProvider.getTrackingData();
            switch (quarter) {
                case 25:
                    EventSender.send(2, offer, eventData);
                    break;
                case 50:
                    EventSender.send(3, offer, eventData);
                    break;
                case 75:
                    EventSender.send(4, offer, eventData);
                    break;
            }
        }
    }

    private void reportVideoState(boolean isPause) {
        if (dataProvider != null) {
            if (isPause) {
                PlayEventData eventData = dataProvider.getTrackingData();
                eventData.playConfig = dataProvider.getPlayConfig();
                EventSender.send(12, offer, eventData);
            } else {
                PlayEventData eventData = dataProvider.getTrackingData();
                eventData.playConfig = dataProvider.getPlayConfig();
                EventSender.send(13, offer, eventData);

            }
        }
    }

    private void reportProgressMarks(long currentPosition) {
        // Runs only for NativeOffer instances whose settings hold a non-empty progress-track map.
        if (offer instanceof NativeOffer) {
            OfferSettings settings = ((NativeOffer) offer).getOfferSettings();

            if (settings == null) {
                return;
            }

            Map<Integer, ?> dictionary = settings.getProgressTrackMap();
            if (dictionary == null || dictionary.size() <= 0) {
                return;
            }

            if (reportedMarks == null) {
                reportedMarks = new ConcurrentHashMap<Integer, Boolean>();
            }

            // Each mark (in seconds) is reported once when playback reaches it
            for (Integer key : dictionary.keySet()) {
                if (reportedMarks.get(key) == null || !reportedMarks.get(key)) {
                    // Position 12500 ms gives 12 seconds, so every unsent key up to 12 fires on
                    // this call.
                    if ((currentPosition / 1000) >= key) {
                        if (dataProvider != null) {
                            // A mark is recorded only when a provider exists, so marks passed
                            // without one are sent later, once a provider is set.
                            reportedMarks.put(key, true);
                            PlayEventData eventData = dataProvider.getTrackingData();
                            eventData.playStats.progressMark = key;
                            EventSender.send(32, offer, eventData);
                        }
                    }
                }
            }
        }
    }

    private void reportCompletion() {
        if (dataProvider != null) {
            PlayEventData eventData = dataProvider.getTrackingData();
            // The same event data object goes out as both event 5 and event 31.
            EventSender.send(5, offer, eventData);
            EventSender.send(31, offer, eventData);
        }
    }

    private void reportPlayStats() {
        if (dataProvider != null) {
            PlayEventData eventData = dataProvider.getTrackingData();
            // playStats may be set to null here when the view has no video.
            eventData.playStats = buildPlayStats(false);
            EventSender.send(17, offer, eventData);
        }
    }

    private void reportEndCard() {
        if (dataProvider != null) {
            PlayEventData eventData = dataProvider.getTrackingData();
            EventSender.send(35, offer, eventData);
        }
    }

    /**
     * Builds the same event 16 payload as stopPlayback, but without any playing check.
     */
    private void reportStop() {
        if (dataProvider != null) {
            PlayEventData eventData = dataProvider.getTrackingData();
            eventData.playConfig = dataProvider.getPlayConfig();
            EventSender.send(16, offer, eventData);
        }
    }

    /**
     * Does the same resume bookkeeping as resumePlayback without checking whether the view is
     * playing; playerView must be non-null.
     */
    private void reportPlayResume() {
        if (dataProvider != null) {
            lastTimestamp = System.currentTimeMillis();
            this.lastPosition = playerView.getCurrentPosition();
            if (lastPosition != 0) {
                PlayEventData data15 = dataProvider.getTrackingData();
                EventSender.send(15, offer, data15);
            }
        }
    }

    /**
     * Sends event 11 as pausePlayback does, without touching the view.
     */
    private void reportPlayPause() {
        if (dataProvider != null) {
            final PlayEventData eventData = dataProvider.getTrackingData();
            EventSender.send(11, offer, eventData);
        }
    }

    /**
     * Returns null only when a view exists but has no video; with no view it still builds a record
     * whose lengths and positions are 0.
     */
    public final PlayStatsRecord buildPlayStats(boolean isManual) {

        if (playerView != null && !playerView.hasVideo()) {
            return null;
        }

        PlayStatsRecord record = new PlayStatsRecord();
        record.playType = mode == 2 ? 4 : 1;
        record.playMode = 1;
        record.videoLengthSec = playerView != null ? (playerView.getVideoLength() / 1000) : 0;
        record.startPositionSec = lastPosition / 1000;
        record.endPositionSec = playerView != null ? (playerView.getCurrentPosition() / 1000) : 0;
        // With lastPosition 0, startFromBeginning is 1 and startType is 1; with 30000 they are 0
        // and 2, and startPositionSec is 30.
        record.startFromBeginning = lastPosition == 0 ? 1 : 0;
        record.startType = lastPosition == 0 ? 1 : 2;
        // Counts as finished only when the position equals the length exactly.
        record.playFinished = playerView != null && playerView.getCurrentPosition() == playerView.getVideoLength() ? 1 : 0;
        // A manual build gives endReason 0; the error path passes false, which gives 2.
        record.endReason = isManual ? 0 : 2;
        record.startTime = lastTimestamp;
        record.endTime = System.currentTimeMillis();
        record.endPositionMs = playerView != null ? playerView.getCurrentPosition() : 0;
        record.toString();

        return record;
    }

    /**
     * Forwarded only when the current view is a WebLandpagePlayerView; otherwise the result is
     * ignored.
     */
    public final void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (isWebLandpage()) {
            ((WebLandpagePlayerView) playerView).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns false when there is no web landing page view to open the URL in.
     */
    public final boolean openInternalWebView2(String url, IOfferClickHandler offerClickHandler) {
        if (playerView != null && playerView instanceof WebLandpagePlayerView) {
            return ((WebLandpagePlayerView) playerView).openInternalWebView(url, offerClickHandler);
        }
        return false;
    }

    public final void allowInterruptRelease() {
        if (playerView != null) {
            playerView.setNeedInterruptRelease(true);
        }
    }

    /**
     * The internal listener sends codes 101 at play start, 107 at play end and 108 on error.
     */
    public final void notifyPlayerEvent(final int action) {
        if (callback != null) {
            callback.onPlayEvent(action);
        }
    }

    /**
     * getTrackingData is called once per event, and several helpers set playConfig or playStats on
     * the returned object before sending it.
     */
    public interface DataProvider {
        PlayConfig getPlayConfig();

        PlayEventData getTrackingData();
    }
}
