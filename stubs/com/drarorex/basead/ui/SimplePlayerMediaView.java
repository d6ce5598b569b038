// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the base of its simple media
// views, a RelativeLayout that inflates its subclass's layout and plays the ad's video in the layout's
// player view through a PlayerController.
package com.drarorex.basead.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.drarorex.basead.ui.component.PlayerController;
import com.drarorex.core.common.entity.AdContent;
import com.drarorex.core.common.entity.AdViewSetting;

public abstract class SimplePlayerMediaView extends RelativeLayout {
    protected boolean muted;
    protected PlayerController player;

    public SimplePlayerMediaView(Context context) {
        super(context);
    }

    public SimplePlayerMediaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SimplePlayerMediaView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /** Inflates the layout, which holds the player view, into this view. */
    public abstract void inflateLayout();

    /** Inflates the layout and plays the ad's video, muted as the setting says. */
    public void initPlayerView(AdContent adContent, AdViewSetting adViewSetting, PlayerController.DataProvider dataProvider) {
        removeAllViews();
        inflateLayout();
        muted = adViewSetting != null && adViewSetting.videoMute;
        player = new PlayerController(this, adContent.adConfig, adContent.dataInfo);
        player.setDataProvider(dataProvider);
        player.createPlayer(muted, null);
        player.showPlayer();
        player.resumePlayback();
    }
}
