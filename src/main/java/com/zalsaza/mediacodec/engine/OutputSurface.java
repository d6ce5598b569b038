/*
 * Receives video frames through a Surface backed by an external OES texture and redraws each frame
 * with an MVP renderer. A producer writes into getSurface(); the SurfaceTexture then calls
 * onFrameAvailable, which sets a flag under a shared lock. awaitNewImage waits for that flag,
 * clears it and latches the frame with updateTexImage. drawImage then reads that frame's texture
 * transform and draws it, so each frame needs awaitNewImage before drawImage.
 */
package com.zalsaza.mediacodec.engine;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.Build;
import android.view.Surface;

import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.toolbox.video.VideoModeUtils;

import app.render.MvpTextureRenderer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class OutputSurface
        implements SurfaceTexture.OnFrameAvailableListener{
    private static final String TAG ="OutputSurface";

    private GlTexture mTexture;
    private SurfaceTexture    mSurfaceTexture;
    private Surface           mSurface;
    /**
     * 4x4 transform refilled by getTransformMatrix on every drawImage call and reused across
     * frames.
     */
    private float[]           mSTMatrix = new float[16];
    private MvpTextureRenderer mMvpTextureRender;
    /**
     * Guarded by mFrameSyncObject; the frame callback sets it and awaitNewImage clears it.
     */
    private boolean           mFrameAvailable;
    private Object mFrameSyncObject = new Object();


    /**
     * Creates the external texture, the SurfaceTexture bound to it and the Surface around it.
     */
    public OutputSurface() {
        setup();
    }

    private void setup() {
        mMvpTextureRender = new MvpTextureRenderer();
        // Textures fed by a SurfaceTexture are external images, so the renderer must sample the
        // GL_TEXTURE_EXTERNAL_OES target.
        mMvpTextureRender.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mTexture = new GlTexture(true);
        Logger.info(TAG, "textureID=" + mTexture.getTextureId());
        mSurfaceTexture = new SurfaceTexture(mTexture.getTextureId());
        // The listener is set before the Surface exists, so frames written into it are reported.
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    public void release(){
        if (mTexture != null) {
            mTexture.release();
            mTexture = null;
        }
        if(mMvpTextureRender != null) {
            mMvpTextureRender.release();
            mMvpTextureRender = null;
        }
        mSurface.release();
        mSurface = null;
        mSurfaceTexture = null;
    }

    public void setAngle(float angle){
        if(mMvpTextureRender!=null){
            mMvpTextureRender.setRotateAngle(angle);
        }
    }

    public void setVideoMode(VideoModeUtils.VideoMode videoMode) {
        mMvpTextureRender.setVideoMode(videoMode);
    }

    public void setCropField(int cropX, int cropY, int cropWith, int cropHeight, int videoWidth, int videoHeight) {
        mMvpTextureRender.setCropField(cropX, cropY, cropWith, cropHeight, videoWidth, videoHeight);
    }

    public void setFlipY(boolean needFlipY){
        mMvpTextureRender.setFlipY(needFlipY);
    }

    /**
     * Returns the Surface that we draw onto.
     */
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameSyncObject) {
            // A still-set flag means awaitNewImage has not consumed the last frame, and one later
            // updateTexImage latches only the newest, so earlier frames can be lost.
            if (mFrameAvailable) {
                Logger.info(TAG, "mFrameAvailable already set, frame could be dropped");
            }
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    public void awaitNewImage() {
        final int TIMEOUT_MS = 30;

        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // The wait is capped at 30 ms per try and repeats until onFrameAvailable sets
                    // the flag; only an interrupt sets the flag itself, so updateTexImage then
                    // runs even when no new frame arrived.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        Logger.info(TAG, "Surface frame wait timed out, still waiting");
                    }
                } catch (InterruptedException ie) {
                    Logger.error(TAG, "Surface frame wait exception:" + ie.getMessage());
                    mFrameAvailable = true;
                }
            }
            // Cleared under the lock so the next call waits for a fresh callback.
            mFrameAvailable = false;
        }
        GLTrace.checkGlError("before updateTexImage");
        // updateTexImage must run on the thread whose GL context owns the texture.
        mSurfaceTexture.updateTexImage();
    }

    public void drawImage(int x, int y, int width, int height) {
        // Read after updateTexImage, since the matrix belongs to the currently latched frame.
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        mMvpTextureRender.drawTexture(mTexture.getTextureId(), mSTMatrix, x, y, width, height);
    }
}
