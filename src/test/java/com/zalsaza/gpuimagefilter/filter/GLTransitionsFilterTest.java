package com.zalsaza.gpuimagefilter.filter;

import static org.junit.Assert.assertEquals;

import com.zalsaza.gpuimagefilter.param.GLTransitionsFilterParameter;
import com.zalsaza.gpuimagefilter.param.TransitionInfo;
import com.zalsaza.svplayer.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GLTransitionsFilterTest {

    private static TimeRange range(long startUs, long endUs) {
        TimeRange range = new TimeRange();
        range.mStartDts = startUs;
        range.mEndDts = endUs;
        return range;
    }

    @Test
    public void fadeRunsFromTheCutOverItsDuration() {
        GLTransitionsFilter filter = new GLTransitionsFilter();
        GLTransitionsFilterParameter param = new GLTransitionsFilterParameter();
        param.mTransitionInfos = TransitionInfo.parserVideoJson("{\"videos\":[{\"path\":\"/c/a.mp4\","
                + "\"transition\":{\"name\":\"fade\",\"duration\":500}},{\"path\":\"/c/b.mp4\"}]}");
        filter.updateParameter(param);
        LinkedHashMap<String, TimeRange> ranges = new LinkedHashMap<>();
        ranges.put("/a.mp4", range(0, 2_000_000));
        ranges.put("/b.mp4", range(2_000_000, 5_000_000));
        filter.mSourceTimeRanges = ranges;
        filter.mCurVideoIndex = 1;

        assertEquals(-1f, filter.computeTransitionPercent(1900, "/a.mp4"), 0f);
        assertEquals(0.5f, filter.computeTransitionPercent(2250, "/a.mp4"), 0f);
        assertEquals(1f, filter.computeTransitionPercent(2490, "/a.mp4"), 0f);
        assertEquals(-1f, filter.computeTransitionPercent(2600, "/a.mp4"), 0f);
    }
}
