// Stand-in for the ad SDK's internal MuteImageView: the mute button of an ad video, showing the sound's state.
package com.drarorex.basead.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MuteImageView extends ImageView {
    public MuteImageView(Context context) {
        super(context);
        setMute(false);
    }

    public MuteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMute(false);
    }

    public void setMute(boolean mute) {
        setImageResource(mute ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
        setSelected(mute);
    }
}
