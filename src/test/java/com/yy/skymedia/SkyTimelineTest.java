package com.yy.skymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkyTimelineTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A 40x20 picture, red on the left, blue on the right. */
    private String picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? 0xffff0000 : 0xff0000ff);
            }
        }
        File file = dir.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** An effect package that renders a green picture, cut out to its bottom right quarter by its mask. */
    private String effectPackage() throws Exception {
        File folder = dir.newFolder("effect");
        Bitmap green = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff00ff00);
        Bitmap mask = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        mask.eraseColor(0xff000000);
        mask.setPixel(1, 1, 0xffffffff);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "cutout.png"));
             FileOutputStream maskOut = new FileOutputStream(new File(folder, "mask.png"))) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
            mask.compress(Bitmap.CompressFormat.PNG, 100, maskOut);
        }
        File json = new File(folder, "effect.ofeffect");
        java.nio.file.Files.write(json.toPath(), ("{\"filter_list\":[{\"paramres\":{\"RenderFile\":{\"resName\":\"/cutout.png\"},"
                + "\"SegmentMask\":{\"resName\":\"/mask.png\"}}}]}").getBytes());
        return json.getPath();
    }

    private SkyTimeline timeline() throws Exception {
        SkyTimeline timeline = new SkyTimeline(dir.newFolder("timeline").getPath());
        SkyVideoTrack track = timeline.appendVideoTrack();
        SkyClip clip = track.appendClip(new SkyResource(picture()), new SkyTimeRange(0.0, 1.0));
        SkyEffectDescriptor descriptor = new SkyEffectDescriptor();
        descriptor.effectClassName = SkyApi.OrangeEffectClassName;
        descriptor.params.put("effectPath", effectPackage());
        clip.addEffect(descriptor).setName("bg");
        return timeline;
    }

    @Test
    public void exportWritesTheComposedPicture() throws Exception {
        SkyTimeline timeline = timeline();
        assertSame(timeline.getTracks()[0].getClips()[0].getEffects()[0], timeline.findEffectByName("bg"));
        assertEquals(40, timeline.getVideoParams().width);
        File out = new File(dir.getRoot(), "out.mp4");
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger frames = new AtomicInteger();
        SkyEncodingParams params = new SkyEncodingParams();
        params.videoParams = timeline.getVideoParams();
        timeline.exportVideoAsync(out.getPath(), params, new SkyEncodingCallback() {
            @Override public void onProgress(double pos, double total) { frames.incrementAndGet(); }
            @Override public void onFinish() { done.countDown(); }
            @Override public void onError(int errorCode) { }
            @Override public boolean shouldBeCancelled() { return false; }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(30, frames.get());
        Bitmap frame = BitmapFactory.decodeFile(out.getPath());
        assertEquals(40, frame.getWidth());
        assertTrue((frame.getPixel(5, 10) & 0xff0000) > 0xc00000);
        assertTrue((frame.getPixel(35, 5) & 0xff) > 0xc0);
        // the effect's picture over the bottom right quarter
        assertTrue((frame.getPixel(35, 15) & 0xff00) > 0xc000);
        timeline.destory();
    }

    @Test
    public void playerPlaysToTheEnd() throws Exception {
        SkyTimeline timeline = timeline();
        SkyMediaPlayer player = new SkyMediaPlayer();
        CountDownLatch finished = new CountDownLatch(1);
        double[] progress = {0};
        player.surfaceChanged(new Surface(new SurfaceTexture(0)), 40, 20);
        player.attachTimeline(timeline, new SkyMediaPlayer.OnPlayerListener() {
            @Override public void onPlayStateChanged(@NonNull SkyMediaPlayer p, @NonNull SkyMediaPlayer.PlayState o, @NonNull SkyMediaPlayer.PlayState n) { }
            @Override public void onPlayProgress(@NonNull SkyMediaPlayer p, double pos, double duration) { progress[0] = pos; }
            @Override public void onPlayFinish(@NonNull SkyMediaPlayer p) { finished.countDown(); }
            @Override public void onRenderFrameFinish(@NonNull SkyMediaPlayer p) { }
        });
        player.setNumberOfLoops(1);
        player.play();
        for (int i = 0; i < 100 && finished.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertEquals(0, finished.getCount());
        assertEquals(1.0, progress[0], 1e-6);
        assertTrue(!player.isPlaying());
        player.destroy();
        timeline.destory();
    }
}
