// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the base of its shake-hint
// views, a LinearLayout that builds its content through initView() when it is created. The shake
// detection and icon animation are the SDK's and are not rebuilt.
package com.drarorex.basead.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class BaseShakeView extends LinearLayout {
    /** The shake icon, found by the subclass's initView(). */
    protected ImageView shakeIconView;

    public BaseShakeView(Context context) {
        super(context);
        initView();
    }

    public BaseShakeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public BaseShakeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    public BaseShakeView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView();
    }

    public abstract void initView();

    public abstract ValueAnimator createAnimator(int i);

    /** Told of a shake on the view; returns whether it was taken (as a click). */
    public interface ShakeListener {
        boolean onShake();
    }
}
