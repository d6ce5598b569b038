package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's app state listener of the player views. */
public interface SkyAppStateListener {
    void onResume();

    void onPause();

    void onDestroy();
}
