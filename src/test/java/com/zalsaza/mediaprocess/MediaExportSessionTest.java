package com.zalsaza.mediaprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalsaza.api.process.MediaListener;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaExportSessionTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void exportWithoutSizeReportsTheEncoderFailure() throws Exception {
        String[] error = new String[1];
        CountDownLatch failed = new CountDownLatch(1);
        MediaExportSession session = new MediaExportSession(0, 0, new MediaListener() {
            @Override public void onProgress(float progress) { }
            @Override public void onFinished() { }
            @Override public void onError(int code, String msg) { error[0] = code + " " + msg; failed.countDown(); }
            @Override public void onFailed(int code, String msg) { }
        });
        session.startExport();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertEquals("-9 create video encoder failed.", error[0]);
        session.release();
    }

    @Test
    public void editorExportsTheRangeIntoTheTarget() throws Exception {
        File source = dir.newFile("my clip.mp4");
        java.nio.file.Files.write(source.toPath(), new byte[]{1, 2, 3});
        File target = new File(dir.getRoot(), "my cut.mp4");
        CountDownLatch finished = new CountDownLatch(1);
        MediaEditor editor = new MediaEditor(new MediaListener() {
            @Override public void onProgress(float progress) { }
            @Override public void onFinished() { finished.countDown(); }
            @Override public void onError(int code, String msg) { }
            @Override public void onFailed(int code, String msg) { }
        });
        editor.startExport(source.getPath(), target.getPath(), "copy", 0, 2, 5, "test");
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(target.toPath()));
        editor.release();
    }

    @Test
    public void snapshotsOfThePictureAreWrittenForTheRange() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffff0000);
        File source = dir.newFile("source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File shots = new File(dir.getRoot(), "shots");
        MediaProcessor session = new MediaProcessor(source.getPath(), 20, 10, 10f, null, shots.getPath(), "png");
        session.setSnapshotRange(0, 0.3);
        session.start();
        session.stop();
        File last = new File(shots, "snapshot_2.png");
        for (int i = 0; i < 100 && !last.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertEquals(3, shots.list().length);
        Bitmap shot = BitmapFactory.decodeFile(last.getPath());
        assertEquals(20, shot.getWidth());
        assertEquals(0xffff0000, shot.getPixel(10, 5));
    }
}
