/*
 * Wraps the Venus2 native engine for image segmentation, stylization and face detection on Android
 * bitmaps. The segmentation and stylize methods each build a data holder from the bitmap and run a
 * short-lived native instance through runSegmentationWithFaces. They then turn the first output
 * image into a bitmap at the source's size, either as a grayscale mask via maskToBitmap or as an
 * RGB image. Most failures are passed to reportResult and produce null or an error result. The
 * remaining helpers rewrite bitmap pixels in place, cut out an area by a mask, or scale a bitmap
 * and recycle the old one.
 */
package com.dralavo.venus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.venus.Venus2;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import tv.athena.klog.api.KLog;

/**
 * Venus2 Utils.
 */
public class Venus2Utils {

    /**
     * 无人脸（检测）框
     *
     * @param models  模型路径
     * @param vn2Data 参数
     */
    public static int runSegmentation(final String[] models, final VN2Data<Venus2.VN2_Image, Venus2.VN2_ImageArr> vn2Data) {
        // Passes null faces, so the model runs without face boxes.
        return runSegmentationWithFaces(models, vn2Data, null);
    }


    /**
     * 有人脸（检测）框
     *
     * @param models        模型路径
     * @param vn2Data       参数
     * @param facesDataList 人脸数据
     */
    public static int runSegmentationWithFaces(final String[] models, final VN2Data<Venus2.VN2_Image, Venus2.VN2_ImageArr> vn2Data,
                                               final Venus2.VN2_FaceFrameDataArr facesDataList) {
        // Each call creates and, in the finally block, destroys its own native instance, so
        // nothing is shared between calls. Return codes: 1 success, -1 create failed, -2 apply
        // failed, -3 empty or null output. An exception is logged and yields -2, like a failed
        // apply.
        int venusId = Venus2.createGeneral(models);

        // A zero or negative id means no native instance was created, so nothing needs destroying
        // on this path.
        if (venusId <= 0) {
            Log.e("Venus2Utils", "getHairBmp vn2General failed:" + venusId);
            return -1;
        }

        //log for debug
        logVenusId(venusId);

        try {
            // The native call fills the output holder in place, and callers read it afterwards
            // through vn2Data.
            int ret = Venus2.applyGeneralSegmentCpu(venusId, vn2Data.getInputImage(), facesDataList, vn2Data.getOutputImage());

            if (ret != 0) {
                Log.e("Venus2Utils", "getHairBmp applyGeneralSegmentCpu failed:" + ret);
                return -2;
            }
            if (vn2Data.getOutputImage().imgsArr.length == 0) {
                Log.e("Venus2Utils", "getHairBmp applyGeneralSegmentCpu failed. imgsArr.length is 0");
                return -3;
            }
            // The first image is treated as the result, which is why callers index imgsArr[0]
            // after a 1 return.
            final Venus2.VN2_Image outputMask = vn2Data.getOutputImage().imgsArr[0];
            if (outputMask.data == null) {
                Log.e("Venus2Utils", "getHairBmp applyGeneralSegmentCpu failed. skySegData is null");
                return -3;
            }
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Venus2.destroyGeneral(venusId);
        }
        return -2;
    }


    /**
     * Rewrites the bitmap in place into a black layer whose alpha falls as brightness rises;
     * setPixels needs a mutable bitmap.
     */
    public static void toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        int size = width * height;
        int[] buffer = new int[size];

        bmpOriginal.getPixels(buffer, 0, width, 0, 0, width, height);
        for (int i = 0; i < size; i++) {
            int color = buffer[i];
            // Plain average of R, G and B, so (90, 120, 150) gives 120.
            int gray = (((color >> 16) & 0xff) + ((color >> 8) & 0xff) + (color & 0xff)) / 3;
            // Clears RGB and sets alpha to originalAlpha & (255 - gray), so opaque white becomes
            // fully transparent and opaque black stays opaque black.
            buffer[i] = color & ((255 - gray) << 24 & ~0xffffff);
        }
        bmpOriginal.setPixels(buffer, 0, width, 0, 0, width, height);
    }

    /**
     * Rewrites the bitmap in place: a pixel whose RGB average is strictly above threshold becomes
     * color, and any other pixel becomes 0 (transparent black); alpha is ignored. For example,
     * (200, 100, 0) averages 100, so a threshold of 100 maps it to 0.
     */
    public static void thresholdPixels(Bitmap bmpOriginal, int threshold, int color) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        int size = width * height;
        int[] buffer = new int[size];

        bmpOriginal.getPixels(buffer, 0, width, 0, 0, width, height);

        int k = 0;
        for (int i = 0; i < size; i++) {
            int color_r = buffer[k] >> 16 & 0xff;
            int color_g = buffer[k] >> 8 & 0xff;
            int color_b = buffer[k] & 0xff;

            int gray = (color_r + color_g + color_b) / 3;

            if (gray > threshold) {
                buffer[k] = color;
            } else {
                buffer[k] = 0;
            }
            k += 1;
        }
        bmpOriginal.setPixels(buffer, 0, width, 0, 0, width, height);
    }

    public static void logVenusId(int venusId) {
        // for test if there has memory leak
        KLog.i("Venus2Utils", "venusId=" + venusId + ", no continuous growth,  means no memory leak");
    }

    /**
     * 卡通化
     */
    public static Venus2Service.ProcessResult cartoonize(final String[] cartoonModels, final String[] segmentSkyModels, Bitmap sourceImageBmp) {
        // Returns null only for a null bitmap. Otherwise it returns a ProcessResult with code 0
        // and the scaled bitmap, -5 when the output bytes are null, or -3 when segmentation did
        // not return 1.
        if (sourceImageBmp == null) {
            return null;
        }

        final StylizeVN2Data stylizeVN2Data = new Stylize512x512Data(sourceImageBmp);
        final int ret = runSegmentation(segmentSkyModels, stylizeVN2Data);
        if (ret == 1) {
            byte[] maskData = stylizeVN2Data.getOutputImage().imgsArr[0].data;
            if (maskData == null) {
                KLog.e("Venus2Utils", "applyVN2GeneralSeg failed. maskData is null");
                return new Venus2Service.ProcessResult(-5, "failed to get result");
            }
            // Reads the output bytes as an RGB image at the engine's output size, then stretches
            // it to the source size without filtering.
            Bitmap rgbBitmap = BitmapUtils.fromRgbBytes(maskData, stylizeVN2Data.getOutputImage().imgsArr[0].width, stylizeVN2Data.getOutputImage().imgsArr[0].height);
            Bitmap bitmap = Bitmap.createScaledBitmap(rgbBitmap, sourceImageBmp.getWidth(), sourceImageBmp.getHeight(), false);
            // createScaledBitmap can return the same object when the sizes already match, so the
            // intermediate is recycled only when a new bitmap came back.
            if (rgbBitmap != bitmap && !rgbBitmap.isRecycled()) {
                rgbBitmap.recycle();
            }
            return new Venus2Service.ProcessResult(0, "success", bitmap);
        }

        reportResult("vn2Cartoon", "code " + ret);
        return new Venus2Service.ProcessResult(-3, "failed to generate cartoon picture.");
    }

    /**
     * 猫狗分割
     */
    public static Bitmap segmentCatDog(final String[] catDogModels, Bitmap sourceImageBmp) {
        // The mask is expanded to the source size by maskToBitmap, and any code other than 1 is
        // reported and gives null.
        final SegVN2Data vn2Data = new Seg384x512Data(sourceImageBmp);
        final int ret = runSegmentation(catDogModels, vn2Data);
        if (ret == 1) {
            return maskToBitmap(vn2Data.getOutputImage().imgsArr[0], sourceImageBmp.getWidth(), sourceImageBmp.getHeight());
        }

        reportResult("vn2CatDog", "code " + ret);
        return null;
    }

    /**
     * 衣服分割
     */
    public static Bitmap segmentClothes(final String[] clothesModels, Bitmap sourceImageBmp) {
        // Same flow as the cat and dog case, but with a different input holder.
        final SegVN2Data vn2Data = new Seg384x512AltData(sourceImageBmp);
        final int ret = runSegmentation(clothesModels, vn2Data);
        if (ret == 1) {
            return maskToBitmap(vn2Data.getOutputImage().imgsArr[0], sourceImageBmp.getWidth(), sourceImageBmp.getHeight());
        }

        reportResult("vn2Clothes", "code " + ret);
        return null;
    }

    /**
     * 动画
     */
    public static Bitmap comicize(final String[] modelFiles, Bitmap srcBitmap) {
        // Same RGB conversion and scaling as cartoonize, but a failure is reported and returns
        // null instead of a result object.
        final StylizeVN2Data stylizeVN2Data = new Stylize384x512Data(srcBitmap);

        final int ret = runSegmentation(modelFiles, stylizeVN2Data);
        if (ret == 1) {
            Bitmap rgbBitmap = BitmapUtils.fromRgbBytes(stylizeVN2Data.getOutputImage().imgsArr[0].data,
                    stylizeVN2Data.getOutputImage().imgsArr[0].width, stylizeVN2Data.getOutputImage().imgsArr[0].height);
            Bitmap bitmap = Bitmap.createScaledBitmap(rgbBitmap, srcBitmap.getWidth(), srcBitmap.getHeight(), false);
            if (rgbBitmap != bitmap && !rgbBitmap.isRecycled()) {
                rgbBitmap.recycle();
            }
            return bitmap;
        }
        reportResult("vn2Comic", "code " + ret);
        return null;
    }

    /**
     * 检测人脸框 && 人脸点
     */
    public static FaceItemVN2Data detectFace(String[] faceModelFiles, Bitmap sourceImageBitmap) {
        // There is no catch here, so a native exception propagates after the finally block has
        // destroyed the instance.
        int faceVenusId = Venus2.createFace(faceModelFiles);
        FaceItemVN2Data faceItemVN2Data;
        try {
            logVenusId(faceVenusId);

            // Face-action detection is enabled only when the id is not -1.
            if (faceVenusId != -1) {
                Venus2.allowFaceAction(faceVenusId, true); //允许人脸动作检测
            }
            // 创建执行数据
            faceItemVN2Data = new FaceItemVN2Data(sourceImageBitmap);
            Venus2.setFacePoints(faceVenusId, 278);//检测278个人脸点
            Venus2.applyFaceCpu(faceVenusId, faceItemVN2Data.getInputImage(), faceItemVN2Data
                    .getOutputImage());
        } finally {
            // Only positive ids are destroyed, matching the success test in
            // runSegmentationWithFaces.
            if (faceVenusId > 0) {
                Venus2.destroyFace(faceVenusId);
            }
        }

        return faceItemVN2Data;
    }

    /**
     * 头发分割
     */
    public static Bitmap segmentHair(String[] vn2ModelPath, Bitmap originBmp) {
        // 创建执行数据
        final SegVN2Data vn2Data = new Seg256x384Data(originBmp);
        // The hair mask is drawn back at the original bitmap's size.
        final int ret = runSegmentation(vn2ModelPath, vn2Data);
        if (ret == 1) {
            return maskToBitmap(vn2Data.getOutputImage().imgsArr[0], originBmp.getWidth(), originBmp.getHeight());
        }
        reportResult("vn2Hair", "code " + ret);
        return null;
    }

    /**
     * 获取 头
     */
    public static Bitmap segmentHead(final String[] faceModelFiles, final String[] headModelFiles, Bitmap originBmp) {
        // Face detection runs first on its own native instance, which is destroyed before the head
        // model starts; its output is then passed in as face boxes.
        FaceItemVN2Data faceItemVN2Data = detectFace(faceModelFiles, originBmp);

        final SegVN2Data vn2Data = new Seg256x256Data(originBmp);
        final int ret = runSegmentationWithFaces(headModelFiles, vn2Data, faceItemVN2Data.getOutputImage());
        if (ret == 1) {
            return maskToBitmap(vn2Data.getOutputImage().imgsArr[0], originBmp.getWidth(), originBmp.getHeight());
        } else {
            reportResult("vn2Head", "code " + ret);
            return null;
        }
    }

    /**
     * 人像分割
     */
    public static Bitmap segmentPortrait(final String[] vn2ModelPath, final Bitmap bitmap) {
        // Portrait mask, built the same way as the other single-model segmentations.
        final SegVN2Data vn2Data = new Seg384x512ThirdData(bitmap);
        final int ret = runSegmentation(vn2ModelPath, vn2Data);
        if (ret == 1) {
            return maskToBitmap(vn2Data.getOutputImage().imgsArr[0], bitmap.getWidth(), bitmap.getHeight());
        }
        reportResult("vn2Portrait", "code " + ret);
        return null;
    }

    /**
     * 天空分割
     */
    public static Bitmap segmentSky(String[] vn2ModelPath, final Bitmap bitmap) {
        // Sky mask, built the same way as the other single-model segmentations.
        final SegVN2Data vn2Data = new Seg512x512Data(bitmap);
        final int ret = runSegmentation(vn2ModelPath, vn2Data);

        if (ret == 1) {
            return maskToBitmap(vn2Data.getOutputImage().imgsArr[0], bitmap.getWidth(), bitmap.getHeight());
        }
        reportResult("vn2Sky", "code " + ret);
        return null;
    }

    /* cut origin bitmap by mask bitmap */
    @NotNull
    public static Bitmap cutOutByMask(Bitmap originBmp, Bitmap maskBmp) {


        // The output has the original's size and is ARGB_8888; neither input is recycled.
        Bitmap cutoutBmp =
                Bitmap.createBitmap(originBmp.getWidth(), originBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(cutoutBmp);
        canvas.drawBitmap(originBmp, 0, 0, paint);

        // DST_OUT weights each existing pixel by one minus the mask's alpha, so opaque mask areas
        // are erased and transparent ones are kept. The mask is stretched over the whole output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(maskBmp, new Rect(0, 0, maskBmp.getWidth(), maskBmp.getHeight()),
                new Rect(0, 0, cutoutBmp.getWidth(), cutoutBmp.getHeight()), paint);
        return cutoutBmp;
    }


    /**
     * 把单通道 mask 转成灰度图，并按 rect 缩放后画到目标尺寸的黑底画布上。
     */
    public static Bitmap maskToBitmap(Venus2.VN2_Image vn_Image, int dstWidth, int dstHeight) {
        // Each byte of data is one pixel in row-major order, with width bytes per row.
        Bitmap tmpbmp = Bitmap.createBitmap(vn_Image.width, vn_Image.height, Bitmap.Config.ARGB_8888);
        for (int h = 0; h < vn_Image.height; h++) {
            for (int w = 0; w < vn_Image.width; w++) {
                int grey = vn_Image.data[w + h * vn_Image.width];
                if (grey < 0) {
                    grey += 256; // byte 换成回正数保存显示到bitmap上
                }
                int color = Color.argb(255, grey, grey, grey);
                tmpbmp.setPixel(w, h, color);
            }
        }

        Bitmap bmp = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        // Everything outside the rect stays opaque black.
        bmp.eraseColor(Color.parseColor("#000000"));
        Canvas canvas = new Canvas(bmp);
        // rect holds fractions of the destination size, so a 1000x800 destination with rect [0.1,
        // 0.2, 0.6, 0.7] gives a 500x400 image drawn at (100, 160).
        int scaleWidth = (int) (dstWidth * (vn_Image.rect[2] - vn_Image.rect[0]));
        int scaleHeight = (int) (dstHeight * (vn_Image.rect[3] - vn_Image.rect[1]));
        int left = (int) (dstWidth * vn_Image.rect[0]);
        int top = (int) (dstHeight * vn_Image.rect[1]);
        // scaleBitmap recycles tmpbmp whenever it returns a new bitmap, and a zero size skips
        // scaling so tmpbmp is drawn at its own size.
        canvas.drawBitmap(scaleBitmap(tmpbmp, scaleWidth, scaleHeight), left, top, new Paint());

        // release tmpbmp
        tmpbmp.recycle();
        return bmp;
    }


    public static void reportResult(String moduleName, String result) {
        // Collects the module tag and the result text under the keys vn2ModelType and result.
        HashMap<String, String> map = new HashMap<>();
        map.put("vn2ModelType", moduleName);
        map.put("result", result);
    }


    /**
     * Returns null for null input, and returns the input unchanged when either size is 0.
     * Otherwise origin is recycled whenever a different bitmap comes back, so the caller must stop
     * using it.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }

        if (newWidth == 0 || newHeight == 0) {
            KLog.i("Venus2Utils", "scaleBitmap, width:" + newWidth + ", height:" + newHeight);
            return origin;
        }

        Bitmap newBitmap = Bitmap.createScaledBitmap(origin, newWidth, newHeight, true);

        // createScaledBitmap may return origin itself when the size already matches, and recycling
        // it then would destroy the result.
        if (newBitmap.equals(origin)) {
            return newBitmap;
        }
        origin.recycle();
        return newBitmap;
    }

}
