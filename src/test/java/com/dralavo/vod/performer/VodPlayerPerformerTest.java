package com.dralavo.vod.performer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.transvod.player.PlayerOptions;
import com.yy.transvod.player.VodPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import listener.VodListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VodPlayerPerformerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** An MP4 header: 5 s long (mvhd, timescale 1000), 320x240 (tkhd). */
    private String mp4() throws Exception {
        File file = dir.newFile("clip.mp4");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(8 + 108 + 92); out.writeBytes("moov");
            out.writeInt(108); out.writeBytes("mvhd");
            out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(1000); out.writeInt(5000);
            out.write(new byte[80]);
            out.writeInt(92); out.writeBytes("tkhd");
            out.write(new byte[76]); out.writeInt(320 << 16); out.writeInt(240 << 16);
        }
        return file.getPath();
    }

    @Test
    public void playerEventsReachTheCallback() throws Exception {
        // The callback keeps the last arguments of each call, by method name.
        Map<String, Object[]> calls = new HashMap<>();
        VodPlayerPerformer performer = new VodPlayerPerformer();
        performer.player = new VodPlayer(RuntimeEnvironment.getApplication(), new PlayerOptions());
        performer.callback = (VodListener) Proxy.newProxyInstance(VodListener.class.getClassLoader(),
                new Class<?>[]{VodListener.class}, (proxy, method, args) -> calls.put(method.getName(), args));
        performer.play(mp4(), 3);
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
