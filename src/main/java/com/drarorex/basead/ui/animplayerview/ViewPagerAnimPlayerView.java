/*
 * Loads the image at resourceUrl at screen size, shows a processed copy center-cropped in a
 * full-size image view, and on the first matching load puts a VpMainImgAnimatorView over it, built
 * from the original bitmap and two round image views. Because loading is asynchronous, a start
 * requested before the animator exists is kept in pendingStart and replayed once it is built. The
 * released flag stops results that arrive after releaseAnim from rebuilding anything. A load
 * failure is reported through onAnimFail with code 40003.
 */
package com.drarorex.basead.ui.animplayerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarorex.basead.error.ErrorCode;
import com.drarorex.basead.ui.WrapRoundImageView;
import com.drarorex.basead.ui.animplayerview.viewpager.VpMainImgAnimatorView;
import com.drarorex.core.common.res.ImageLoader;
import com.drarorex.core.common.res.ResourceEntry;
import com.drarorex.core.common.res.image.RecycleImageView;
import com.drarorex.core.common.util.BitmapProcessor;

public class ViewPagerAnimPlayerView extends BaseMainAnimPlayerView {

    /**
     * Background view that receives the processed bitmap, not the one given to the animator.
     */
    private RecycleImageView mainImageView;
    /**
     * Null until the first matching load succeeds and again after release; while null, pause and
     * stop do nothing and start is only recorded.
     */
    private MainImageAnimator animator;
    /**
     * Set by startAnim while there is no animator, cleared when the queued start is replayed or by
     * stopAnim.
     */
    private boolean pendingStart;
    /**
     * Set once by releaseAnim and never cleared, so every later load callback is ignored.
     */
    private boolean released;

    public ViewPagerAnimPlayerView(Context context) {
        this(context, null);
    }

    public ViewPagerAnimPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerAnimPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initContentView(Context context) {
        mainImageView = new RecycleImageView(context);
        mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mainImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Context applicationContext = getContext().getApplicationContext();
        // Not added to this layout here; both go to the animator through addMainView once the
        // image arrives.
        final WrapRoundImageView closeImageView = new WrapRoundImageView(applicationContext);
        final WrapRoundImageView soundImageView = new WrapRoundImageView(applicationContext);

        closeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        soundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The requested size is the display width and height in pixels.
        ImageLoader.getInstance(getContext()).load(new ResourceEntry(1, resourceUrl), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, new ImageLoader.LoadListener() {
            @Override
            public void onFail(String url, String msg) {
                onAnimFail(ErrorCode.get("40003", "Animation render fail"));
            }

            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                // Drops results for any other url and any that arrive after releaseAnim, so a
                // released view does not add an animator again.
                if (TextUtils.equals(url, resourceUrl) && !released) {
                    if (mainImageView != null && bitmap != null) {
                        // If processing fails the background stays empty, while the animator below
                        // still gets the unprocessed bitmap.
                        BitmapProcessor.process(ViewPagerAnimPlayerView.this.getContext(), bitmap, new BitmapProcessor.Callback() {
                            @Override
                            public void onProcessed(Bitmap res) {
                                mainImageView.setImageBitmap(res);
                            }

                            @Override
                            public void onProcessFailed() {
                            }
                        });
                    }

                    // Only the first matching result builds the animator; later ones keep it and
                    // only refresh the background image.
                    if (animator == null) {
                        animator = new VpMainImgAnimatorView(getContext().getApplicationContext());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        ((View) animator).setLayoutParams(layoutParams);
                        // Added after the image view, so it is drawn above it.
                        addView((View) animator);
                        animator.addMainView(bitmap, closeImageView, soundImageView);
                    }

                    // Replays a start requested before loading finished; pause issued in
                    // that window is not recorded and is lost.
                    if (pendingStart) {
                        // Cleared before starting so the queued start runs only once.
                        pendingStart = false;
                        if (animator != null) {
                            animator.start();
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void startAnim() {
        if (animator != null) {
            animator.start();
        } else {
            // The image is not loaded yet; start once the animator exists
            pendingStart = true;
        }
    }

    @Override
    public final void pauseAnim() {
        if (animator != null) {
            animator.pause();
        }
    }

    @Override
    public final void stopAnim() {
        // Cancels a queued start as well, so a stop issued before loading ends keeps the animation
        // from starting on its own.
        pendingStart = false;
        if (animator != null) {
            animator.stop();
        }
    }

    @Override
    public final void releaseAnim() {
        // Set first so a load that finishes after this call is ignored instead of building a new
        // animator.
        released = true;
        if (animator != null) {
            animator.release();
            animator = null;
        }
    }
}
