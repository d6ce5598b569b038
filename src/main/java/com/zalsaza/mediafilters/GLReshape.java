/*
 * Redraws a sample's texture into an offscreen framebuffer of a target size, optionally mirrored,
 * through a renderer set to a video mode. reshape passes the texture through unchanged when the
 * size already matches and no flip is asked. Otherwise it rebuilds the renderer and framebuffer
 * whenever the target size changes and returns the framebuffer's texture.
 */
package com.zalsaza.mediafilters;

import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GLUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.toolbox.video.VideoModeUtils;
import com.zalsaza.ymrmodel.YYMediaSample;

import app.render.MvpTextureRenderer;

public class GLReshape {

    public GLReshape() {
        this(VideoModeUtils.VideoMode.ScacleToFill);
    }

    public GLReshape(VideoModeUtils.VideoMode videoMode) {
        // True before any framebuffer exists; this is harmless because the first reshape that must
        // draw sees a target differing from the initial 0x0 output and runs init.
        mInited = true;
        mVideoMode = videoMode;
    }

    private MvpTextureRenderer mTextureRenderer = null;

    private FrameBuffer mFrameBuffer = null;
    public int mOutputWidth = 0;
    public int mOutputHeight = 0;

    private VideoModeUtils.VideoMode mVideoMode =  VideoModeUtils.VideoMode.ScacleToFill;

    private boolean mInited = false;


    public void deInit()
    {

        Logger.info(this, "[Preprocess]ClipFilter deInit");

        if (mFrameBuffer != null)
        {
            mFrameBuffer.release();
            mFrameBuffer = null;
        }

        if (mTextureRenderer != null)
        {
            mTextureRenderer.release();
            mTextureRenderer = null;
        }

        mInited = false;
    }


    public void init()
    {

        Logger.info(this, "[Preprocess]ClipFilter init");

        mTextureRenderer = new MvpTextureRenderer();
        mTextureRenderer.setVideoMode(mVideoMode);

        mFrameBuffer = new FrameBuffer(mOutputWidth, mOutputHeight);
        // Left unbound after creation; reshape binds it only around its own draw.
        mFrameBuffer.unbind();

        mInited = true;

    }


    // draws the sample texture into an FBO of the encode size, returns the FBO texture
    public int reshape(YYMediaSample sample, int encodeWidth, int encodeHeight, boolean flipX, boolean flipY)
    {
        // Only both sizes being zero is rejected here; the input texture is returned unchanged.
        if (encodeWidth == 0 && encodeHeight == 0)
        {
            Logger.e(this, "[Preprocess]invalid encoder width or height");
            return sample.mTextureId;
        }

        // For example, a 1280x720 sample with a 1280x720 target and no flip returns its own
        // texture, while a 720x1280 target leads to a redraw.
        if (sample.mWidth != encodeWidth || sample.mHeight != encodeHeight
                || flipX || flipY)
        {
            checkOutputChanged(encodeWidth, encodeHeight);
        }
        else
        {
            return sample.mTextureId;
        }

        // After an outside deInit, a target equal to the last output size does not re-init, so the
        // original texture is returned.
        if (!mInited)
        {
            return sample.mTextureId;
        }

        mFrameBuffer.bind();

        mTextureRenderer.setFlipX(flipX);
        mTextureRenderer.setFlipY(flipY);

        mTextureRenderer.drawTexture(sample.mTextureId, sample.mTransform,
                sample.mWidth,
                sample.mHeight,
                mOutputWidth,
                mOutputHeight);

        // the transform is already applied, so reset it to identity
        System.arraycopy(GLUtils.IDENTITY_MATRIX, 0, sample.mTransform, 0, sample.mTransform.length);

        mFrameBuffer.unbind();


        // This texture belongs to this object: the next reshape draws over it, and deInit releases
        // it.
        return mFrameBuffer.getTextureId();
    }


    /**
     * The framebuffer's size is fixed when it is built, so a new target size means tearing down
     * and rebuilding both the framebuffer and the renderer.
     */
    private boolean checkOutputChanged(int newWidth, int newHeight)
    {
        if (newHeight != mOutputHeight || newWidth != mOutputWidth)
        {
            deInit();
            mOutputWidth = newWidth;
            mOutputHeight = newHeight;

            init();

            return true;
        }
        return false;
    }

}
