/*
 * Processes nothing. Bitmap transforms hand back their input unchanged, while analysis, face and
 * comparison methods report no result. Code that relies on real enhancement or detection gets
 * unchanged images, null results and false flags from this class.
 */
package app.jalvevan;

import android.graphics.Bitmap;

import com.venus.Venus2;

public class VenusImageProcessor implements VenusProcessor{

    @Override
    public VenusProcessor.ProcessResult analyze(Bitmap bmp) {
        // No analysis object is produced, so callers get null rather than a ProcessResult carrying
        // a status.
        return null;
    }

    @Override
    public Bitmap enhance(Bitmap srcBmp) {
        return srcBmp;
    }

    @Override
    public Bitmap smooth(Bitmap srcBmp) {
        return srcBmp;
    }

    @Override
    public Bitmap sharpen(Bitmap srcBmp) {
        return srcBmp;
    }

    @Override
    public Bitmap blend(Bitmap srcBmp, boolean isEncode) {
        return srcBmp;
    }

    @Override
    public Bitmap scale(Bitmap srcBmp, boolean keepAspect) {
        return srcBmp;
    }

    @Override
    public Bitmap rotate(Bitmap srcBmp) {
        return srcBmp;
    }

    @Override
    public Venus2.VN2_FaceFrameDataArr detectFaceFrames(Bitmap srcBmp) {
        return null;
    }

    /**
     * Always false, which is consistent with detectFaceFrames returning null.
     */
    @Override
    public boolean hasFace(Bitmap bmp) {
        return  false;
    }

    @Override
    public Bitmap extractFace(Bitmap bmp) {
        // No face is cut out; the result is null rather than the source bitmap.
        return null;
    }

    @Override
    public Bitmap crop(Bitmap srcBmp) {
        return srcBmp;
    }


    @Override
    public boolean compareFiles(String srcPath, String dstPath) {
        // Reports any two paths as not matching, even when the same path is passed twice.
        return false;
    }

}
