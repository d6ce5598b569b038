package com.zalsaza.audio;

/** The engine's microphone capture for the effects: on only while an effect asks for audio data. */
public final class AudioManager {
    private static final AudioManager INSTANCE = new AudioManager();
    private volatile boolean enabled;

    public static AudioManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
