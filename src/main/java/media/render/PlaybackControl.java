package media.render;

import com.yy.skymedia.glcore.core.EglCore;

/**
 * Contract for an EGL-backed control exposing its core, activity state, positioning and teardown.
 */
public interface PlaybackControl {
    EglCore getCore();

    boolean isActive();

    void pause();

    void release();

    void setPosition(long j);
}
