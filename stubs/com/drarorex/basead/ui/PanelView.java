// Stand-in for the ad SDK's internal PanelView: the info panel of an ad view (icon, title, description and
// call-to-action button), filled from the offer's data.
package com.drarorex.basead.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import java.util.Arrays;
import java.util.List;

public class PanelView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView descView;
    private final Button ctaButton;

    public interface Callback {
        boolean isHandled();

        void onAction(int offerType, int rewardAmount);
    }

    public PanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        titleView = new TextView(context);
        descView = new TextView(context);
        ctaButton = new Button(context);
        addView(iconView);
        addView(titleView);
        addView(descView);
        addView(ctaButton);
    }

    public void init(DataInfo dataInfo, AdConfig adConfig, Object templateInfo, boolean rewarded, Callback callback) {
        if (dataInfo != null) {
            titleView.setText(dataInfo.title);
            descView.setText(dataInfo.desc);
        }
        ctaButton.setText(dataInfo == null || TextUtils.isEmpty(dataInfo.ctaText) ? "Open" : dataInfo.ctaText);
    }

    public List<View> getClickViews() {
        return Arrays.asList(iconView, titleView, descView, ctaButton);
    }

    public View getCTAButton() {
        return ctaButton;
    }

    public View getIconView() {
        return iconView;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getDescView() {
        return descView;
    }

    /** Enlarges the call-to-action button, the panel's main click target, by the factor. */
    public void setClickAreaScaleFactor(float factor) {
        ctaButton.setScaleX(factor);
        ctaButton.setScaleY(factor);
    }
}
