// Stand-in for the ad SDK's internal HalfScreenATView: the base of its half-screen ad views. It builds the
// content (a media slot), the info panel, the mute button, the countdown and the end card, and keeps the
// show's state; the subclass attaches the media and fills the hooks. The host that shows the view sets
// its listener.
package com.drarorex.basead.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorex.basead.common.ResourceManager;
import com.drarorex.basead.error.ErrorInfo;
import com.drarorex.basead.event.AdEventManager;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

public abstract class HalfScreenATView extends RelativeLayout {
    /** state: the ad is ready to show (set by prepare) and has finished (set by checkAndFinish). */
    protected static final int STATE_READY = 3;
    protected static final int STATE_FINISHED = 4;

    public AdEventManager.EventListener listener;
    protected AdConfig adConfig;
    protected DataInfo dataInfo;
    protected Object templateInfo;
    protected String placementId;
    protected int requestType;
    protected boolean showAllowed;
    protected boolean hasFailed;
    protected int state;
    /** Seconds before the panel shows; negative: never by time. */
    protected int showDelay;
    protected float clickScale = 1f;
    protected boolean muted;
    protected int imageWidth;
    protected int imageHeight;
    protected int viewWidth;
    protected int viewHeight;

    protected ViewGroup adContentView;
    protected ViewHolder viewHolder;
    protected PanelView panelView;
    protected MuteImageView muteView;
    protected ProgressView progressView;
    protected FrameLayout endCardContainer;
    protected ImageView endCardView;
    /** A dialog shown over the ad (none in this stand-in), dismissed when the view is cleared. */
    protected Dialog dismissHelper;

    public HalfScreenATView(Context context) {
        super(context);
    }

    public HalfScreenATView(Context context, AdConfig adConfig, DataInfo dataInfo, String placementId, int requestType, int serverLoadFailedNum) {
        super(context);
        this.adConfig = adConfig;
        this.dataInfo = dataInfo;
        this.placementId = placementId;
        this.requestType = requestType;
        buildViews(context);
        loadStyleConfig();
        initPanel();
        setupMuteButton();
        onPrepared();
    }

    private void buildViews(Context context) {
        RelativeLayout content = new RelativeLayout(context);
        content.setId(View.generateViewId());
        ImageView cover = new ImageView(context);
        content.addView(cover, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout mediaLayout = new RelativeLayout(context);
        content.addView(mediaLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adContentView = content;
        viewHolder = new ViewHolder(mediaLayout);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(CENTER_VERTICAL);
        addView(content, contentParams);

        panelView = new PanelView(context);
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        panelParams.addRule(BELOW, content.getId());
        addView(panelView, panelParams);

        muteView = new MuteImageView(context);
        LayoutParams muteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        muteParams.addRule(ALIGN_PARENT_START);
        addView(muteView, muteParams);

        progressView = new ProgressView(context);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(ALIGN_PARENT_END);
        addView(progressView, progressParams);

        endCardContainer = new FrameLayout(context);
        endCardView = new ImageView(context);
        endCardContainer.addView(endCardView);
        endCardContainer.setVisibility(GONE);
        addView(endCardContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract boolean isEventEnabled(int requestType);

    public abstract void init();

    public abstract void attachMedia();

    public abstract void initPanel();

    public abstract void loadStyleConfig();

    public abstract void setupMuteButton();

    public abstract void onPrepared();

    public abstract void showPanel();

    public abstract void releaseViews();

    /** Empties the media slot before (re)attaching the media. */
    public void clearContainer() {
        if (viewHolder != null) {
            viewHolder.getMediaLayout().removeAllViews();
        }
    }

    public void setVideoDuration(long durationMs) {
        if (progressView != null) {
            progressView.durationMs = durationMs;
        }
    }

    /** Shows the sound and countdown state of the video. */
    public void refreshState() {
        if (muteView != null) {
            muteView.setMute(muted);
        }
        if (progressView != null) {
            progressView.refresh(0);
        }
    }

    /** The show is done: the offer's image is shown as the end card. */
    public void checkAndFinish() {
        state = STATE_FINISHED;
        if (endCardContainer == null || dataInfo == null) {
            return;
        }
        String path = ResourceManager.getResourcePath(2, dataInfo.getImageUrl());
        if (path != null) {
            endCardView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        endCardContainer.setVisibility(VISIBLE);
    }

    /** The media is prepared: the ad can show. */
    public void prepare(int mediaType) {
        state = STATE_READY;
    }

    public void setCountdownVisibility(int visibility) {
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }

    /** Called once the ready view is on screen. */
    public void onAdReady() {
        refreshState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == STATE_READY) {
            onAdReady();
        }
    }

    public void destroy() {
        releaseViews();
        listener = null;
    }

    /** The area that takes the clicks once the panel shows. */
    public PanelView getClickAreaView() {
        return panelView;
    }

    public void onShowFailed(ErrorInfo errorInfo) {
        hasFailed = true;
        if (listener != null) {
            listener.onShowFailed(errorInfo);
        }
    }

    public static final class ViewHolder {
        private final RelativeLayout mediaLayout;

        ViewHolder(RelativeLayout mediaLayout) {
            this.mediaLayout = mediaLayout;
        }

        public RelativeLayout getMediaLayout() {
            return mediaLayout;
        }
    }

    /** The countdown of the video: the seconds left. */
    public static final class ProgressView extends TextView {
        long durationMs;

        ProgressView(Context context) {
            super(context);
        }

        public void refresh(int elapsedMs) {
            setText(String.valueOf(Math.max(0, (durationMs - elapsedMs + 999) / 1000)));
        }
    }
}
