// Stand-in for the ad SDK: an image view for an ad image URL. The placeholder network fetches
// nothing: the image is a plain grey block.
package com.drarorex.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class TYNativeImageView extends ImageView {
    public TYNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        setImageDrawable(url == null || url.isEmpty() ? null : new ColorDrawable(Color.LTGRAY));
    }
}
