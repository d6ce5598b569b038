package com.zalsaza.mediafilters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.ymrmodel.YYMediaSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GLReshapeTest {

    @Test
    public void sampleOfAnotherSizeIsDrawnIntoAFrameBufferOfTheEncodeSize() {
        GLReshape reshape = new GLReshape();
        YYMediaSample sample = new YYMediaSample();
        int own = new GlTexture().getTextureId();
        sample.mTextureId = own;
        sample.mWidth = 1280;
        sample.mHeight = 720;
        sample.mTransform[0] = -1f;

        // same size, no flip: the sample's own texture goes on untouched
        assertEquals(own, reshape.reshape(sample, 1280, 720, false, false));
        int texture = reshape.reshape(sample, 640, 360, false, false);
        assertNotEquals(own, texture);
        assertEquals(640, reshape.mOutputWidth);
        assertArrayEquals(GLUtils.IDENTITY_MATRIX, sample.mTransform, 0f);
        reshape.deInit();
    }
}
