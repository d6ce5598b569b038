package com.zalsaza.svplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.zalsaza.api.config.EngineConfig;
import com.zalsaza.gpuimagefilter.filter.FilterManager;
import com.zalsaza.gpuimagefilter.param.SourceCompositorFilterParameter;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UriSourceCompositorTest {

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
}
