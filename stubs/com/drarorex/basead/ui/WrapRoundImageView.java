// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its round image view, an
// ImageView clipped to a circle.
package com.drarorex.basead.ui;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class WrapRoundImageView extends ImageView {

    public WrapRoundImageView(Context context) {
        super(context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
