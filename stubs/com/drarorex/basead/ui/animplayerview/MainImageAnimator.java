// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): an animation around an ad's
// main image, with its close and sound buttons.
package com.drarorex.basead.ui.animplayerview;

import android.graphics.Bitmap;

import com.drarorex.basead.ui.WrapRoundImageView;

public interface MainImageAnimator {
    void addMainView(Bitmap bitmap, WrapRoundImageView closeView, WrapRoundImageView soundView);

    void start();

    void pause();

    void stop();

    void release();
}
