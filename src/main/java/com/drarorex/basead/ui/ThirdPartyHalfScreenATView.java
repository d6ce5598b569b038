/*
 * Shows a third-party network's native ad inside the half-screen ad layout, using the layout,
 * panel and countdown behaviour inherited from HalfScreenATView. The constructor takes the ad's
 * media view and centres a supplied screen view. init then routes the ad's native events to the
 * view's listener, attaches video media and decides when the panel's click area appears. Video
 * progress arrives either from the ad's own progress callbacks or from a 300 ms polling Timer, and
 * both feed postProgress, which updates the progress view on the UI thread and reveals the panel
 * once elapsed time reaches showDelay. destroy must run to stop the timer, cancel the pending show
 * task and release the ad.
 */
package com.drarorex.basead.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drarorex.basead.common.ResourceManager;
import com.drarorex.basead.common.TrackingChecker;
import com.drarorex.basead.error.ErrorCode;
import com.drarorex.basead.event.AdEventInfo;
import com.drarorex.basead.mixad.click.ClickAreaTracker;
import com.drarorex.basead.mixad.click.ClickConfig;
import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.TYNetworkConfirmInfo;
import com.drarorex.core.common.listener.NativeEventListener;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.timeout.TimeoutScheduler;
import com.drarorex.core.common.timeout.TimeoutSchedulerImpl;
import com.drarorex.core.common.timeout.TimeoutTask;
import com.drarorex.core.common.utils.ImageUtils;
import com.drarorex.core.common.util.ResourceUtils;
import com.drarorex.core.common.view.AdScreenView;
import com.drarorex.core.common.view.ad.thirdparty.ThirdPartyAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdPartyHalfScreenATView extends HalfScreenATView implements ThirdPartyAdView {
    private static final String TAG = ThirdPartyHalfScreenATView.class.getSimpleName();
    /**
     * Shared scheduler that runs showRunnable after the delay; showPanel cancels that task, so the
     * panel is revealed only once, whichever path gets there first.
     */
    private final TimeoutScheduler scheduler = TimeoutSchedulerImpl.getInstance();
    private final TimeoutTask showRunnable = new TimeoutTask() {
        @Override
        public final void run() {
            showPanel();
        }
    };
    /**
     * Source of the media view, event callbacks, mute control and video progress; the constructor
     * dereferences it, so it must not be null.
     */
    private BaseAd baseAd;
    /**
     * Captured once in the constructor; a null value makes hasVideoMedia false and attachMedia a
     * no-op.
     */
    private View adMediaView;
    /**
     * Rebuilt by init and onAdReady; it records which area was touched so that click events can
     * report it.
     */
    private ClickAreaTracker adTouchHelper;
    /**
     * Polls video progress until the ad reports progress itself; it is created lazily by
     * startProgressTimer.
     */
    private Timer timer;

    public ThirdPartyHalfScreenATView(Context context) {
        super(context);
    }

    public ThirdPartyHalfScreenATView(Context context, AdConfig config, DataInfo dataInfo, String str, int i, int width, BaseAd baseAd, AdScreenView adScreenView) {
        super(context, config, dataInfo, str, i, width);
        this.baseAd = baseAd;
        this.adMediaView = baseAd.getAdMediaView();
        addCenteredView(adScreenView);
    }

    /**
     * Does nothing unless adScreenView is a View. Only width and height are copied from its
     * existing params, so any other layout rules are dropped; wrap_content is used when it has no
     * params.
     */
    private void addCenteredView(AdScreenView adScreenView) {
        if (!(adScreenView instanceof View)) {
            return;
        }
        View view = (View) adScreenView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (params != null)
            ? new RelativeLayout.LayoutParams(params.width, params.height)
            : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, layoutParams);
    }

    @Override
    public final boolean isEventEnabled(int requestType) {
        // Types 3 and 4 depend on the tracking check for dataInfo, type 7 is always enabled and
        // any other type is disabled; for example, requestType 5 returns false.
        if (requestType == 3 || requestType == 4) {
            return TrackingChecker.isEnabled(dataInfo);
        }
        return requestType == 7;
    }

    @Override
    public void init() {
        clearContainer();
        showAllowed = isEventEnabled(requestType);
        baseAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (listener != null) {
                    listener.onAdShow(new AdEventInfo());
                }
            }

            @Override
            public void onAdClicked(View view) {
                // Falls back to the default area when no tracker has been built yet.
                int clickType = ClickAreaTracker.DEFAULT_CLICK_AREA;
                if (adTouchHelper != null) {
                    clickType = adTouchHelper.getClickArea();
                }
                if (listener != null) {
                    // The area comes from the touch that preceded this click, because
                    // dispatchTouchEvent passes every touch to adTouchHelper first.
                    listener.onAdClick(new AdEventInfo().setClickInfo(1, clickType));
                }
            }

            @Override
            public void onDeeplinkCallback(boolean isSuccess) {

            }

            @Override
            public void onDownloadConfirmCallback(Context context, View view, TYNetworkConfirmInfo info) {

            }

            @Override
            public void onAdVideoEnd() {
                // Polling stops before the panel is shown and the listener is told, and
                // checkAndFinish runs last.
                cancelTimer();
                showPanel();
                if (listener != null) {
                    listener.onVideoEnd();
                }
                checkAndFinish();
            }

            @Override
            public void onAdVideoProgress(int progressSeconds) {
                // Once the network reports progress itself, polling stops and its values are used.
                // The timer is cancelled but not cleared, so a later onAdVideoStart does not start
                // a new one.
                cancelTimer();
                postProgress(progressSeconds);
            }

            @Override
            public void onAdVideoStart() {
                // Starts polling only when no timer exists yet.
                startProgressTimer();
                if (listener != null) {
                    listener.onVideoStart();
                }
            }

            @Override
            public void onAdDislikeButtonClick() {

            }

            @Override
            public void onAdError(String code, String message) {
                // Runs the finish check before the failure is reported to the superclass.
                checkAndFinish();
                ThirdPartyHalfScreenATView.this.onShowFailed(ErrorCode.get(code, message));
            }
        });

        // With no failure and state 3, video ads get their media attached and the panel scheduled,
        // and non-video ads go straight to checkAndFinish. Other states do nothing here, and a
        // failure always finishes.
        if (!hasFailed) {
            if (state == 3) {
                if (hasVideoMedia()) {
                    attachMedia();
                    // showDelay is in seconds. A negative value leaves the panel
                    // hidden, 0 shows it at once, and a positive value defers it.
                    int delaySeconds = showDelay;
                    // For example, a showDelay of 5 schedules showRunnable after 5000 ms.
                    if (delaySeconds >= 0) {
                        if (delaySeconds > 0) {
                            scheduler.schedule(showRunnable, delaySeconds * 1000L, true);
                        } else {
                            showPanel();
                        }
                    }
                } else {
                    checkAndFinish();
                }
            }
        } else {
            checkAndFinish();
        }
        // Runs on every path, so clicks carry area information even when no media was attached.
        buildTouchHelper();
    }

    /**
     * Takes adContentView out of its parent, centres it in the network's custom container, then
     * puts the container back at the same child index with vertical centring and 26 dp side
     * margins. It returns early when either view is missing, and nothing moves when the parent is
     * not a ViewGroup.
     */
    private void moveMediaToContainer() {
        if (adContentView == null) return;
        ViewGroup container = baseAd.getCustomAdContainer();
        if (container == null) return;

        ViewParent parent = adContentView.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            int index = parentViewGroup.indexOfChild(adContentView);
            if (index >= 0) parentViewGroup.removeViewAt(index);

            ViewGroup.LayoutParams originalParams = adContentView.getLayoutParams();
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    originalParams.height
            );
            containerParams.gravity = Gravity.CENTER;
            container.addView(adContentView, containerParams);

            RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            panelParams.addRule(RelativeLayout.CENTER_VERTICAL);
            panelParams.leftMargin = ResourceUtils.dip2px(getContext(), 26.0f);
            panelParams.rightMargin = ResourceUtils.dip2px(getContext(), 26.0f);
            parentViewGroup.addView(container, index, panelParams);
        }
    }

    private boolean hasVideoMedia() {
        // Only ad type "1" with a media view counts as video.
        return baseAd != null && TextUtils.equals(baseAd.getAdType(), "1") && adMediaView != null;
    }

    @Override
    public final void attachMedia() {
        // Any Throwable in this block is caught and dropped, so an exception leaves the steps
        // after it unrun and no error reaches the listener.
        if (adMediaView == null) return;
        try {
            RelativeLayout layout = viewHolder.getMediaLayout();
            if (layout != null) {
                // Inserted at child index 1 with the template media layout's params, so it sits
                // above the first child of adContentView.
                adContentView.addView(adMediaView, 1, layout.getLayoutParams());
            }
            int durationSeconds = (int) baseAd.getVideoDuration();
            // The duration is treated as seconds and converted to milliseconds, so 15 becomes
            // 15000.
            setVideoDuration((long) (durationSeconds * 1000));

            refreshState();
            registerClickListeners();
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    @Override
    public final void checkAndFinish() {
        // Skips finishing when the image URL is empty; a null dataInfo still finishes.
        if (dataInfo != null && TextUtils.isEmpty(dataInfo.getImageUrl())) return;
        super.checkAndFinish();
    }

    @Override
    public final void initPanel() {
        // The panel starts invisible and is revealed later through showPanel. Its callback reports
        // that actions are not handled and ignores them.
        if (panelView != null) {
            panelView.setVisibility(View.INVISIBLE);
            panelView.init(dataInfo, adConfig, templateInfo, false, new PanelView.Callback() {
                @Override
                public boolean isHandled() {
                    return false;
                }

                @Override
                public void onAction(int offerType, int rewardAmount) {

                }
            });
        }
    }

    @Override
    public final void loadStyleConfig() {
        // dataInfo must be non-null. When the image's size can be read, both the image and view
        // dimensions take it, so a 640 by 360 image sizes the view to 640 by 360.
        String adStyle = dataInfo.getImageUrl();
        if (!TextUtils.isEmpty(adStyle)) {
            ResourceManager.getInstance();
            int[] size = ImageUtils.getImageSize(ResourceManager.getResourcePath(2, adStyle));
            if (size != null) {
                imageWidth = size[0];
                imageHeight = size[1];
                viewWidth = imageWidth;
                viewHeight = imageHeight;
            }
        }
    }

    @Override
    public final void setupMuteButton() {
        // The icon mirrors the current muted flag, but the button stays hidden here.
        if (muteView == null) return;
        if (muted) {
            muteView.setMute(true);
        } else {
            muteView.setMute(false);
        }
        muteView.setVisibility(View.INVISIBLE);
        muteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips muted and applies the new value to both the icon and the ad's
                // sound.
                if (adMediaView == null || muteView == null || baseAd == null) return;
                muted = !muted;
                muteView.setMute(muted);
                baseAd.setVideoMute(muted);
            }
        });
    }

    @Override
    public final void onPrepared() {
        // Prepares through the superclass with argument 1.
        super.prepare(1);
    }

    @Override
    public final void refreshState() {
        super.refreshState();
        if (adConfig == null) return;
        // For networkFirmId 22, muted is applied to the ad, the mute view is hidden, the countdown
        // is hidden and the panel is shown at once. For 8, the mute view stays visible. For 28,
        // the countdown is hidden and the panel is shown.
        int type = adConfig.networkFirmId;
        if (type == 22) {
            baseAd.setVideoMute(muted);
        }
        if (muteView != null && type != 8) {
            muteView.setVisibility(View.GONE);
        }
        if (type == 28 || type == 22) {
            setCountdownVisibility(View.GONE);
            showPanel();
        }
    }

    @Override
    public final void onAdReady() {
        super.onAdReady();
        // Click views are registered again and the touch helper rebuilt, since the panel views may
        // have changed since init.
        registerClickListeners();
        buildTouchHelper();
    }

    @Override
    public final void clearContainer() {
        // Hides the end card and dismisses the helper, then re-wraps adContentView in the network
        // container exactly as moveMediaToContainer does. It dereferences baseAd here, so baseAd
        // must be set.
        super.clearContainer();
        if (endCardContainer != null) {
            endCardContainer.setVisibility(View.GONE);
        }
        if (dismissHelper != null) {
            dismissHelper.dismiss();
        }
        if (adContentView == null) return;
        ViewGroup container = baseAd.getCustomAdContainer();
        if (container == null) return;

        ViewParent parent = adContentView.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            int index = parentViewGroup.indexOfChild(adContentView);
            if (index >= 0) parentViewGroup.removeViewAt(index);

            ViewGroup.LayoutParams originalParams = adContentView.getLayoutParams();
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    originalParams.height
            );
            containerParams.gravity = Gravity.CENTER;
            container.addView(adContentView, containerParams);

            RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            panelParams.addRule(RelativeLayout.CENTER_VERTICAL);
            panelParams.leftMargin = ResourceUtils.dip2px(getContext(), 26.0f);
            panelParams.rightMargin = ResourceUtils.dip2px(getContext(), 26.0f);
            parentViewGroup.addView(container, index, panelParams);
        }
    }

    @Override
    public final void releaseViews() {
        // Detaches the media view from whatever parent holds it, so a later attachMedia can add it
        // again.
        if (adMediaView != null && adMediaView.getParent() != null) {
            ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (muteView != null) {
            muteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        // The superclass is torn down first, then polling and the pending show task stop before
        // the ad is unregistered and destroyed.
        super.destroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        scheduler.cancel(showRunnable);
        if (baseAd != null) {
            baseAd.clear(this);
            baseAd.destroy();
        }
    }

    @Override
    public final void showPanel() {
        // The click area is made visible and scaled only when it is not already visible, so
        // repeated calls leave it unchanged.
        if (getClickAreaView() != null && getClickAreaView().getVisibility() != VISIBLE) {
            getClickAreaView().setVisibility(VISIBLE);
            getClickAreaView().setClickAreaScaleFactor(clickScale);
        }
        scheduler.cancel(showRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker sees every touch without consuming it, and normal dispatch always follows.
        if (adTouchHelper != null) {
            adTouchHelper.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void registerClickListeners() {
        // adConfig and panelView must be non-null. An unlisted click mode registers an empty list.
        List<View> clickViews = new ArrayList<>();
        // The configured click mode decides which views react to clicks
        switch (adConfig.setting.getClickMode()) {
            // Mode 0 makes the whole panel, its click views and the end card clickable.
            case 0:
                clickViews.addAll(panelView.getClickViews());
                clickViews.add(panelView);
                if (endCardView != null) {
                    clickViews.add(endCardView);
                }
                break;
            // Mode 1 limits clicks to the CTA button, when there is one.
            case 1:
                if (panelView.getCTAButton() != null) {
                    clickViews.add(panelView.getCTAButton());
                }
                break;
            // Mode 2 matches mode 0 but leaves out the end card.
            case 2:
                clickViews.addAll(panelView.getClickViews());
                clickViews.add(panelView);
                break;
        }
        baseAd.registerListener(adContentView, clickViews, ClickConfig.create(adConfig.networkFirmId, 0, 0));
    }

    private void buildTouchHelper() {
        // The icon is added even if null, and panelView must be non-null below because its title,
        // description and CTA are read without a check.
        List<View> clickableViews = new ArrayList<>();
        if (adMediaView != null) {
            clickableViews.add(adMediaView);
        }
        if (endCardView != null) {
            clickableViews.add(endCardView);
        }
        if (panelView != null) {
            clickableViews.add(panelView.getIconView());
        }
        adTouchHelper = new ClickAreaTracker.Builder()
                .setClickViews(clickableViews)
                .setTitleView(panelView.getTitleView())
                .setDescView(panelView.getDescView())
                .setCtaView(panelView.getCTAButton())
                .build();
    }

    private void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
            // Runs on the Timer's background thread every 300 ms from the start; postProgress
            // moves the work to the UI thread. Any fractional progress value is cut down to whole
            // seconds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    postProgress((int) baseAd.getVideoProgress());
                }
            }, 0, 300);
        }
    }

    private void cancelTimer() {
        // A cancelled Timer cannot schedule again, and because the field keeps it,
        // startProgressTimer will not replace it.
        if (timer != null) timer.cancel();
    }

    /**
     * Unlike cancelTimer, this clears the field so that polling can be restarted, and it also
     * drops any pending panel show.
     */
    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        scheduler.cancel(showRunnable);
    }

    /**
     * Applies the same delay rule as init: a negative delay never schedules, a zero delay shows at
     * once and a positive delay schedules that many seconds ahead.
     */
    private void scheduleShowPanel() {
        int delaySeconds = showDelay;
        if (delaySeconds < 0) {
            return;
        }
        if (delaySeconds > 0) {
            scheduler.schedule(showRunnable, delaySeconds * 1000L, true);
            return;
        }
        showPanel();
    }

    private void postProgress(int elapsedSeconds) {
        post(new Runnable() {
            @Override
            public void run() {
                int elapsedMs = elapsedSeconds * 1000;
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    progressView.refresh(elapsedMs);
                }
                // With showDelay 5, progress 4 gives 4000, below 5000, so the panel stays hidden.
                // Progress 5 gives 5000, which shows it. A negative delay never shows the panel
                // from this path.
                if (showDelay >= 0 && elapsedMs >= showDelay * 1000L) {
                    showPanel();
                }
            }
        });
    }
}
