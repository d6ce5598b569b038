/*
 * Runs face detection on an image file through Venus2Utils and writes the first detected face as
 * pixel coordinates in JSON. detectFaceFromPath decodes the file and recycles the bitmap once
 * detection returns. saveFaceLandmarks builds on it: it reads the image's dimensions separately,
 * then scales the engine's fractional box and landmark values by width and height with
 * scaleFaceRect and scaleLandmarks, both of which overwrite the array passed in. detectFaces
 * applies the same first-face check to a bitmap the caller owns.
 */
package com.dralavo.venus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.venus.Venus2;
import util.FileUtils2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class FaceDetectUtils {

    /**
     * @param modelPaths   人脸模型
     * @param imagePath    图片路径
     * @param landmarkPath landmark保存路径
     */
    public static boolean saveFaceLandmarks(String[] modelPaths, String imagePath, String landmarkPath) {
        // A null result here means the model paths were null, or the image path was empty or could
        // not be decoded.
        FaceItemVN2Data faceData = detectFaceFromPath(modelPaths, imagePath);
        if (faceData == null) {
            return false;
        }
        Venus2.VN2_FaceFrameDataArr outputImage = faceData.getOutputImage();

        // Only the first face is used, and the method returns false unless that face exists and
        // has landmarks.
        if (outputImage.facesNum <= 0 || outputImage.facesArr == null || outputImage.facesArr.length == 0 || outputImage.facesArr[0] == null
                || outputImage.facesArr[0].faceLandmarks.length == 0) {
            return false;
        }
        Venus2.VN2_FaceFrameData faceDetecteBeans = outputImage.facesArr[0];

        File landmarkFile;
        // From here on the method returns true, so the result reports that a face was found, not
        // that the JSON file was written.
        if (TextUtils.isEmpty(landmarkPath)) {
            KLog.e("VenusFaceDetectUtils", "landmarkPath is  null");
            return true;
        } else {
            landmarkFile = new File(landmarkPath);
            File parentFile = landmarkFile.getParentFile();
            // Creates any missing parent directories so the write below can open the file.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        //image size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the file header to get the size, without allocating pixels; the detection
        // bitmap has already been recycled by this point.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        if (w <= 0 || h <= 0) {
            return true;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("finished", false);
            // Converts the fractional box to pixels in place, e.g. [0.25, 0.1, 0.75, 0.6] on an
            // 800x600 image becomes [200, 60, 600, 360]; a box whose length is not 4 gives null.
            float[] faceRect = scaleFaceRect(w, h, faceDetecteBeans.faceRect);
            // The JSONArray constructor that takes a primitive array exists from API 19, so older
            // devices get a null box.
            JSONArray box = Build.VERSION.SDK_INT >= 19 ? new JSONArray(faceRect) : null;
            jsonObject.put("box", box);
            float[] f1 = LandmarkConverter.convert(faceDetecteBeans.faceLandmarks);
            f1 = scaleLandmarks(w, h, f1);
            if (f1 != null) {
                // One count per x,y pair, so 556 floats give 278.
                jsonObject.put("landmarks_count", f1.length / 2);
            }
            jsonObject.put("landmarks", Build.VERSION.SDK_INT >= 19 ? new JSONArray(f1) : null);
            // The head box reuses the face box.
            jsonObject.put("head_box", box);
            jsonObject.put("hair_type", 0);
            KLog.e("VenusFaceDetectUtils", "Pinecone landmarks new jsonObject->" + jsonObject.toString());
            FileUtils2.writeFile(landmarkFile, jsonObject.toString().getBytes(), false, true);
        } catch (Exception e) {
            // Any JSON or write failure is printed and swallowed, and the method still returns
            // true.
            e.printStackTrace();
        }

        return true;
    }


    public static FaceItemVN2Data detectFaceFromPath(String[] vn2Path, String path) {
        // Returns null for null model paths, an empty image path or a file that does not decode.
        if (vn2Path == null) {
            return null;
        }
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap sourceImageBitmap;
            sourceImageBitmap = BitmapFactory.decodeFile(path, opts);// 路径获取原图。
            if (sourceImageBitmap == null) {
                return null;
            }
            FaceItemVN2Data faceItemVN2Data = Venus2Utils.detectFace(vn2Path, sourceImageBitmap);
            // The bitmap is created here, so it is released here once detection has returned; if
            // detection throws, this step is skipped.
            if (!sourceImageBitmap.isRecycled()) {
                sourceImageBitmap.recycle();
            }

            return faceItemVN2Data;
        }

        return null;
    }

    /**
     * 获取人脸信息
     *
     * @param sourceImageBitmap path图片
     * @return 人脸数据
     */
    public static Venus2.VN2_FaceFrameDataArr detectFaces(String[] modelPath, Bitmap sourceImageBitmap) {
        // Unlike detectFaceFromPath, the caller keeps ownership of the bitmap, and it is not
        // recycled here.
        if (sourceImageBitmap == null || modelPath == null) {
            return null;
        }
        FaceItemVN2Data faceItemVN2Data = Venus2Utils.detectFace(modelPath, sourceImageBitmap);
        Venus2.VN2_FaceFrameDataArr outputImage = faceItemVN2Data.getOutputImage();
        // Returns null unless the first face exists and has at least one landmark.
        if (outputImage.facesNum <= 0 || outputImage.facesArr == null || outputImage.facesArr.length == 0 || outputImage.facesArr[0] == null
                || outputImage.facesArr[0].faceLandmarks.length == 0) {
            return null;
        }

        return outputImage;
    }


    public static float[] scaleFaceRect(int outW, int outH, float[] faceRect) {
        // Mutates and returns the same array: even indices are multiplied by width and odd indices
        // by height.
        if (faceRect.length != 4) {
            return null;
        }

        faceRect[0] = faceRect[0] * outW;
        faceRect[1] = faceRect[1] * outH;
        faceRect[2] = faceRect[2] * outW;
        faceRect[3] = faceRect[3] * outH;
        return faceRect;
    }

    public static float[] scaleLandmarks(int outW, int outH, float[] faceRect) {
        float x = 0;
        float y = 0;
        int len = faceRect.length;
        // Runs len/2 times and scales each x by outW and each y by outH in place; with an odd
        // length such as 5, index 4 stays unscaled.
        for (int i = 0; len / 2 - i > 0; i++) {
            x = 2 * i;
            y = 2 * i + 1;
            if (x < len) {
                faceRect[(int) x] = faceRect[(int) x] * outW;
            }
            if (y < len) {
                faceRect[(int) y] = faceRect[(int) y] * outH;
            }
        }
        return faceRect;
    }

}
