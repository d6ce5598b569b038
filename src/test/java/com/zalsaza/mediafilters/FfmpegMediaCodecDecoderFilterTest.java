package com.zalsaza.mediafilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.zalsaza.api.common.SampleType;
import com.zalsaza.mediacodec.VideoEncoderConfig;
import com.zalsaza.ymrmodel.YYMediaSample;
import com.zalsaza.ymrmodel.YYMediaSampleAlloc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FfmpegMediaCodecDecoderFilterTest {

    private static YYMediaSample sample(byte[] data, long ptsMs) {
        YYMediaSample sample = YYMediaSampleAlloc.globalAllocator().alloc();
        sample.mDataByteBuffer = data == null ? null : ByteBuffer.wrap(data);
        sample.mBufferSize = data == null ? 0 : data.length;
        sample.mEndOfStream = data == null;
        sample.mYYPtsMillions = ptsMs;
        sample.mAndoridPtsNanos = ptsMs * 1000000;
        return sample;
    }

    @Test
    public void queuedSamplesComeOutAsFramesAndEndOfStream() throws Exception {
        MediaFilterContext context = new MediaFilterContext(new VideoEncoderConfig(32, 16));
        FfmpegMediaCodecDecoderFilter decoder = new FfmpegMediaCodecDecoderFilter(context);
        MediaBufferQueue<YYMediaSample> input = new MediaBufferQueue<>(SampleType.VIDEO);
        decoder.setInputBufferQueue(input);
        List<String> frames = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        decoder.setOutputFilter(new AbstractYYMediaFilter() {
            @Override
            public boolean processMediaSample(YYMediaSample sample, Object upstream) {
                if (sample.mEndOfStream) {
                    done.countDown();
                } else {
                    frames.add(sample.mWidth + "x" + sample.mHeight + " @" + sample.mYYPtsMillions + " encode "
                            + sample.mEncodeWidth + " luma " + sample.mDataByteBuffer.get(0) + " size " + sample.mDataByteBuffer.remaining());
                }
                return true;
            }
        });
        decoder.initDecoder(MediaFormat.createVideoFormat("video/avc", 16, 8));
        input.add(sample(new byte[]{10, 20, 30}, 40));
        input.add(sample(new byte[]{90}, 80));
        input.add(sample(null, 0));

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("16x8 @40 encode 32 luma 20 size 192", "16x8 @80 encode 32 luma 90 size 192"), frames);
        assertTrue(context.mStateMonitor.decodeFinished);
        decoder.releaseDecoder();
    }
}
