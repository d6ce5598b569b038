package com.dralavo.vod.performer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.transvod.player.PlayerOptions;
import com.yy.transvod.player.VodPlayer;
import com.yy.transvod.player.VodPlayerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import listener.VodListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VodPlayerPerformerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void playerEventsReachTheCallback() throws Exception {
        // The callback keeps the last arguments of each call, by method name.
        Map<String, Object[]> calls = new HashMap<>();
        VodPlayerPerformer performer = new VodPlayerPerformer();
        performer.player = new VodPlayer(RuntimeEnvironment.getApplication(), new PlayerOptions());
        performer.callback = (VodListener) Proxy.newProxyInstance(VodListener.class.getClassLoader(),
                new Class<?>[]{VodListener.class}, (proxy, method, args) -> calls.put(method.getName(), args));
        performer.play(VodPlayerTest.mp4(dir), 3);
        for (int i = 0; i < 40 && !performer.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(performer.isPlaying());
        assertTrue(calls.containsKey("onVideoPlayStart"));
        assertArrayEquals(new Object[]{-1L, 5000L}, calls.get("onFirstFrameShow"));
        assertEquals(5000, calls.get("onProgressUpdate")[0]);
        assertTrue((int) calls.get("onProgressUpdate")[1] >= 3000);
        performer.player.release();
    }
}
