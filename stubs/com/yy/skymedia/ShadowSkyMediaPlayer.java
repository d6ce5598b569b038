package com.yy.skymedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer (skycore JNI) of SkyMediaPlayer: while playing, each rendered
 * frame moves the timeline's time on by dt seconds, up to its end. There is no GL renderer here,
 * so nothing is drawn on the surface.
 */
@Implements(SkyMediaPlayer.class)
public class ShadowSkyMediaPlayer {

    @Implementation
    protected long native_createRenderer(long timeline, double frameRate, int state) {
        return SkyEngine.register(new SkyEngine.Renderer(timeline, frameRate, state));
    }

    @Implementation
    protected void native_destoryRenderer(long renderer) {
        SkyEngine.release(renderer);
    }

    @Implementation
    protected void native_renderFrame(long renderer, int width, int height, double dt) {
        SkyEngine.Renderer r = SkyEngine.find(renderer);
        SkyEngine.Timeline timeline = r == null ? null : SkyEngine.<SkyEngine.Timeline>find(r.timeline);
        if (timeline != null && r.state == 1) {
            timeline.currentTime = Math.min(timeline.currentTime + dt, SkyEngine.getDuration(r.timeline));
        }
    }

    @Implementation
    protected void native_renderSetState(long renderer, int state) {
        SkyEngine.Renderer r = SkyEngine.find(renderer);
        if (r != null) {
            r.state = state;
        }
    }
}
