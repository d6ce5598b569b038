/*
 * Adds a mute toggle to the simple player for banner ads. After the superclass has set up the
 * player, initPlayerView finds the mute button in the banner layout, sets its icon from the
 * inherited muted flag, and wires a click that flips the player and the icon together. The static
 * getter lets the click listener reach the button.
 */
package com.drarorex.basead.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarorex.basead.ui.component.PlayerController;
import com.drarorex.core.common.entity.AdContent;
import com.drarorex.core.common.entity.AdViewSetting;
import com.drarorex.core.common.util.ResourceUtils;

public class SimplePlayerBannerMediaView extends SimplePlayerMediaView {
    private MuteImageView muteImageView;

    @Override
    public final void inflateLayout() {
        // The two-argument inflate attaches the banner layout directly to this view.
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(getContext(), "myoffer_simple_player_banner_media_ad_view", "layout"), this);
    }

    @Override
    public void initPlayerView(AdContent adContent, AdViewSetting adViewSetting, PlayerController.DataProvider dataProvider) {
        // The superclass runs first so the inflated views and the player exist before the button
        // is looked up.
        super.initPlayerView(adContent, adViewSetting, dataProvider);
        this.muteImageView = (MuteImageView) findViewById(ResourceUtils.getResId(getContext(), "myoffer_btn_mute_id", "id"));
        // If the layout has no mute button, no toggle is wired and the view stays null.
        if (this.muteImageView != null) {
            this.muteImageView.setMute(muted);
            this.muteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SimplePlayerBannerMediaView simplePlayerBannerMediaView = SimplePlayerBannerMediaView.this;
                    // Clicks do nothing until both the player and the button exist.
                    if (simplePlayerBannerMediaView.player != null && SimplePlayerBannerMediaView.getMuteImageView(simplePlayerBannerMediaView) != null) {
                        // The player's state, not the icon, decides the direction: a sounding
                        // player becomes muted, and a muted one is unmuted.
                        if (!SimplePlayerBannerMediaView.this.player.isMuted()) {
                            SimplePlayerBannerMediaView.getMuteImageView(SimplePlayerBannerMediaView.this).setMute(true);
                            SimplePlayerBannerMediaView.this.player.setMute(true);
                            return;
                        }
                        SimplePlayerBannerMediaView.getMuteImageView(SimplePlayerBannerMediaView.this).setMute(false);
                        SimplePlayerBannerMediaView.this.player.setMute(false);
                    }
                }
            });
        }
    }

    public SimplePlayerBannerMediaView(@NonNull Context context) {
        super(context);
    }

    public SimplePlayerBannerMediaView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SimplePlayerBannerMediaView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Returns null until initPlayerView has found the button.
     */
    public static MuteImageView getMuteImageView(SimplePlayerBannerMediaView simplePlayerBannerMediaView) {
        return simplePlayerBannerMediaView.muteImageView;
    }
}
