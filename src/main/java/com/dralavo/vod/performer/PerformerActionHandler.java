/*
 * Routes view clicks to playback on the inherited VodPlayerPerformer. Toggle pauses while playing
 * and otherwise calls play with playingUrl and startPosition, play click always calls play with
 * those values, and extra click does nothing.
 */
package com.dralavo.vod.performer;

import android.view.View;

import listener.ViewClickListener;

public class PerformerActionHandler extends VodPlayerPerformer implements ViewClickListener {

    @Override
    public void onToggleClick(View view) {
        if (isPlaying()) {
            pause();
        } else {
            play(playingUrl, startPosition);
        }
    }

    @Override
    public void onPlayClick(View view) {
        play(playingUrl, startPosition);
    }

    @Override
    public void onExtraClick(View view) {
    }

}
