/*
 * Declares bitmap operations such as enhancement, geometry edits, blending, face detection and
 * file comparison, which StatsManager hands out with VenusImageProcessor as the default.
 */
package app.jalvevan;

import android.graphics.Bitmap;

import com.venus.Venus2;

public interface VenusProcessor {

    boolean compareFiles(String srcPath, String dstPath);

    Venus2.VN2_FaceFrameDataArr detectFaceFrames(Bitmap srcBmp);

    Bitmap blend(Bitmap srcBmp, boolean isEncode);

    Bitmap sharpen(Bitmap srcBmp);

    Bitmap smooth(Bitmap srcBmp);

    Bitmap enhance(Bitmap srcBmp);

    Bitmap crop(Bitmap srcBmp);

    Bitmap scale(Bitmap srcBmp, boolean keepAspect);

    Bitmap rotate(Bitmap srcBmp);

    ProcessResult analyze(Bitmap bmp);

    boolean hasFace(Bitmap bmp);

    Bitmap extractFace(Bitmap bmp);

    /**
     * Carries the output of analyze: a status code, a file path and a bitmap, all public fields.
     */
    class ProcessResult {
        public int status;

        public String path;

        public Bitmap image;
    }
}
