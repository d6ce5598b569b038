/*
 * Relays show events to the publisher's NativeAdvancedListener, withholding impression and click
 * callbacks when this show is judged skipped. The skip decision is made once in the constructor
 * and also records on the campaign whether it is overdue. onShow and onClose set and clear the
 * owner's showing field.
 */
package com.drarorex.expressad.advanced.listener;

import com.drarorex.expressad.advanced.callback.NativeAdvancedShowListener;
import com.drarorex.expressad.foundation.entity.DurationFormatter;
import com.drarorex.expressad.out.NativeAdvancedListener;
import com.drarorex.expressad.setting.Setting;
import com.drarorex.expressad.setting.SettingManager;

import java.util.Random;

public final class NativeAdvancedShowListenerImpl implements NativeAdvancedShowListener {
    private static final String TAG = "NativeAdvancedShowListenerImpl";
    private NativeAdvancedController owner;
    private NativeAdvancedListener showView;
    private DurationFormatter campaign;
    /**
     * Fixed at construction; it gates onImpression and onClick but not onClose.
     */
    private boolean skipped;

    public NativeAdvancedShowListenerImpl(NativeAdvancedController owner, NativeAdvancedListener showView, double skipRate, DurationFormatter campaign) {
        this.owner = owner;
        this.showView = showView;
        this.campaign = campaign;
        // Computed once per listener; as a side effect it writes the campaign's overdue flag.
        this.skipped = shouldSkip(skipRate, campaign);
    }

    private void clearView() {
        if (this.showView != null) {
            this.showView = null;
        }
    }

    @Override
    public final void onShow() {
        if (this.owner != null) {
            this.owner.showing = true;
            new StringBuffer("load_to=0&allow_skip=").append(this.owner.getAllowSkip()).append("&");
        }
        if (this.showView != null && !this.skipped) {
            this.showView.onImpression();
        }
    }

    @Override
    public final void onShowFailed() {
    }

    @Override
    public final void onClose() {
        // Close is forwarded even for skipped shows; showing is reset only when a view is still
        // attached.
        if (this.showView != null) {
            this.showView.onClose();
            if (this.owner != null) {
                this.owner.showing = false;
            }
        }
    }

    @Override
    public final void onClick(DurationFormatter campaign) {
        if (this.showView != null && !this.skipped) {
            this.showView.onClick(campaign);
        }
    }

    @Override
    public final void onLeaveApp() {
    }

    @Override
    public final void onFullScreenShown() {
    }

    @Override
    public final void onFullScreenClosed() {
    }

    // Decides whether the impression callback is suppressed for this show.
    private static boolean shouldSkip(double skipRate, DurationFormatter campaign) {
        try {
            SettingManager.getInstance();
            Setting setting = SettingManager.getDefaultSetting();
            // Setting durations are in seconds and are converted to milliseconds, e.g. 3600
            // becomes 3600000.
            long firstMillis = setting.getValidDuration() * 1000L;
            long displayMillis = (setting.getDisplayDuration()) * 1000L;
            
            if (campaign != null) {
                // An overdue campaign is skipped before the bid or rate checks are reached.
                if (campaign.isOverdue(displayMillis, firstMillis)) {
                    campaign.setOverdueFlag(1);
                    return true;
                } else {
                    campaign.setOverdueFlag(0);
                }
            }
            
            // Bid campaigns and a missing campaign are never rate-skipped.
            if (campaign == null || campaign.isBidCampaign()) {
                return false;
            }
            
            if (skipRate == 1.0d) {
                return false;
            } else if (new Random().nextDouble() > skipRate) {
                return true;
            }
            
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
