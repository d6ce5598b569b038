// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its view-pager animation of an
// ad's main image, here the image sliding in from the side like a pager page, with the close button
// at the top right and the sound button at the top left.
package com.drarorex.basead.ui.animplayerview.viewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarorex.basead.ui.WrapRoundImageView;
import com.drarorex.basead.ui.animplayerview.MainImageAnimator;
import com.drarorex.core.common.util.ResourceUtils;

public class VpMainImgAnimatorView extends RelativeLayout implements MainImageAnimator {
    private static final long SLIDE_MILLIS = 800;
    private ImageView mainView;
    private ValueAnimator animator;

    public VpMainImgAnimatorView(Context context) {
        super(context);
    }

    @Override
    public void addMainView(Bitmap bitmap, WrapRoundImageView closeView, WrapRoundImageView soundView) {
        mainView = new ImageView(getContext());
        mainView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainView.setImageBitmap(bitmap);
        addView(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int size = ResourceUtils.dip2px(getContext(), 30);
        addButton(closeView, size, RelativeLayout.ALIGN_PARENT_RIGHT);
        addButton(soundView, size, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    private void addButton(WrapRoundImageView view, int size, int side) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(side, RelativeLayout.TRUE);
        addView(view, params);
    }

    @Override
    public void start() {
        if (mainView == null) {
            return;
        }
        if (animator != null && animator.isPaused()) {
            animator.resume();
            return;
        }
        stop();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(SLIDE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mainView.setTranslationX((float) animation.getAnimatedValue() * getWidth());
            }
        });
        animator.start();
    }

    @Override
    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    /** Stops with the image in place. */
    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (mainView != null) {
            mainView.setTranslationX(0f);
        }
    }

    @Override
    public void release() {
        stop();
        removeAllViews();
        mainView = null;
    }
}
