/*
 * Builds the white variant of the shake hint: a centered row inflated from the
 * myoffer_shake_text_hint_white layout with 4dp padding on every side, whose image is kept in
 * shakeIconView for the base class. It supplies no animator.
 */
package com.drarorex.basead.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.drarorex.core.common.thread.ThreadManager;
import com.drarorex.core.common.util.ResourceUtils;

public class ShakeTextHintWhiteView extends BaseShakeView {
    @Override
    public final void initView() {
        setOrientation(0);
        // 17 is Gravity.CENTER.
        setGravity(17);
        // With attachToRoot true, the layout's views are added directly into this view.
        LayoutInflater.from(getContext()).inflate(ResourceUtils.getResId(getContext(), "myoffer_shake_text_hint_white", "layout"), this, true);
        int padding = ResourceUtils.dip2px(getContext(), 4.0f);
        setPadding(padding, padding, padding, padding);
        // Uses the same image id as the plain hint, so the white layout must define it, or
        // shakeIconView becomes null.
        this.shakeIconView = (ImageView) findViewById(ResourceUtils.getResId(ThreadManager.getInstance().getContext(), "myoffer_shake_text_hint_img", "id"));
    }

    public ShakeTextHintWhiteView(Context context) {
        super(context);
    }

    @Override
    public final ValueAnimator createAnimator(int i) {
        // Returns null for every argument, so this hint has no animator of its own.
        return null;
    }

    public ShakeTextHintWhiteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShakeTextHintWhiteView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public ShakeTextHintWhiteView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
