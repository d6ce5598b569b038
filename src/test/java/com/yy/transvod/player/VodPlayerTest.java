package com.yy.transvod.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VodPlayerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** An MP4 header: 5 s long (mvhd, timescale 1000), 320x240 (tkhd). */
    public static String mp4(TemporaryFolder dir) throws Exception {
        File file = dir.newFile("clip.mp4");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16); out.writeBytes("ftypisom"); out.writeInt(0);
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
    public void startAndSeek() throws Exception {
        VodPlayer player = new VodPlayer(RuntimeEnvironment.getApplication(), new PlayerOptions());
        player.setDataSource(new DataSource(mp4(dir)));
        int[] firstFrame = new int[2];
        player.setOnPlayerFirstVideoFrameShowListener((p, width, height, cost) -> {
            firstFrame[0] = width;
            firstFrame[1] = height;
        });
        player.start();
        for (int i = 0; i < 40 && player.getDuration() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(5000, player.getDuration());
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{320, 240}, firstFrame);
        player.seekTo(2000);
        Thread.sleep(250);
        assertTrue(player.getCurrentPosition() >= 2000);
        assertEquals(4, player.getCurrentState());
        player.release();
    }
}
