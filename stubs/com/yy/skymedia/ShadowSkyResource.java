package com.yy.skymedia;

import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native side (skycore JNI) of SkyResource: probes a picture file for its size
 * (a picture is a static resource with one video stream); makes gap, I/O and colour resources.
 */
@Implements(SkyResource.class)
public class ShadowSkyResource {
    /** How long a picture lasts when a clip asks for all of it, in seconds. */
    static final double PICTURE_DURATION = 3600;

    @RealObject
    private SkyResource realResource;

    @Implementation
    protected void native_fillFields(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            realResource.mIsStatic = true;
            realResource.mFirstVideoStream = videoStream(options.outWidth, options.outHeight);
        }
    }

    private static SkyVideoStream videoStream(int width, int height) {
        SkyVideoStream stream = new SkyVideoStream();
        stream.streamIndex = 0;
        stream.width = width;
        stream.height = height;
        stream.duration = PICTURE_DURATION;
        return stream;
    }

    @Implementation
    protected static SkyResource native_makeGap() {
        return new SkyResource();
    }

    @Implementation
    protected static SkyResource native_makeIO(String input, String output) {
        return new SkyResource(input);
    }

    @Implementation
    protected static SkyResource native_makeSolidColor(SkyColor color, int width, int height) {
        SkyResource resource = new SkyResource();
        resource.mIsStatic = true;
        resource.mFirstVideoStream = videoStream(width, height);
        SkyEngine.sSolidColors.put(resource, color);
        return resource;
    }
}
