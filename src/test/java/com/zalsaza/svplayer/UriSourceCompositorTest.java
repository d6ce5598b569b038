package com.zalsaza.svplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.net.Uri;

import com.zalsaza.api.config.EngineConfig;
import com.zalsaza.audio.WavFileReader;
import com.zalsaza.gpuimagefilter.filter.FilterManager;
import com.zalsaza.gpuimagefilter.param.SourceCompositorFilterParameter;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UriSourceCompositorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void clipListOfATransitionFilterReachesTheSessionsSource() {
        EngineConfig.multiSourceEnabled = true;
        UriSourceCompositor source = new UriSourceCompositor(RuntimeEnvironment.getApplication(), Uri.parse("/clips/a.mp4"), 43);
        String videos = "{\\\"videos\\\":[{\\\"path\\\":\\\"/clips/a.mp4\\\",\\\"transition\\\":{\\\"name\\\":\\\"fade\\\",\\\"duration\\\":500}},"
                + "{\\\"path\\\":\\\"/clips/b.mp4\\\"}]}";
        FilterManager.getInstance().parseParameters("[{\"type\":23,\"params\":[{\"mVideoInfoJson\":\"" + videos + "\"}]}]", 43, true);

        assertEquals(2, source.getCompositorSize());
        FilterInfo info = FilterManager.getInstance().getParameters(43).get(0);
        SourceCompositorFilterParameter param = (SourceCompositorFilterParameter) info.parameters.firstEntry().getValue();
        assertNotNull(param.mHandler);
        source.destroy();
        EngineConfig.multiSourceEnabled = false;
    }

    /** A clip of seconds of 8 kHz mono 16-bit PCM, with a video and an audio track for the extractor. */
    private File clip(String name, int seconds) throws Exception {
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(16000 * seconds);
        File file = dir.newFile(name);
        Files.write(file.toPath(), wav.array());
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath()), null);
        for (String mime : new String[]{"video/avc", "audio/raw"}) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            format.setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L);
            ShadowMediaExtractor.addTrack(source, format, new byte[0]);
        }
        return file;
    }

    @Test
    public void exportAudioJoinsTheClipsAudioIntoOneFile() throws Exception {
        File a = clip("a.wav", 1);
        File b = clip("b.wav", 2);
        EngineConfig.multiSourceEnabled = true;
        UriSourceCompositor source = new UriSourceCompositor(RuntimeEnvironment.getApplication(), Uri.parse(a.getPath()), 44);
        source.getVideoExtractor();
        source.getAudioExtractor();
        // the fade at the end of the first clip takes 0.5 s off it
        String videos = "{\\\"videos\\\":[{\\\"path\\\":\\\"" + a + "\\\",\\\"transition\\\":{\\\"name\\\":\\\"fade\\\",\\\"duration\\\":500}},"
                + "{\\\"path\\\":\\\"" + b + "\\\"}]}";
        FilterManager.getInstance().parseParameters("[{\"type\":23,\"params\":[{\"mVideoInfoJson\":\"" + videos + "\"}]}]", 44, true);

        File joined = new File(dir.getRoot(), "joined.wav");
        assertTrue(source.exportAudio(joined.getPath()));
        assertEquals(2500, new WavFileReader().open(joined.getPath()));
        source.destroy();
        EngineConfig.multiSourceEnabled = false;
    }
}
