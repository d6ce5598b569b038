/*
 * Shared base for camera implementations: subclasses supply device control (open, preview, zoom,
 * flash, focus, capture), while this class holds the listeners, the picture settings and the
 * post-capture pipeline. After a capture, postProcessPicture decodes the saved file, and
 * correctOrientation reads its EXIF orientation and calls rotateAndCrop. rotateAndCrop crops with
 * computeCropRect to the requested aspect ratio, then rotates or mirrors the result. An EXIF
 * thumbnail goes through the same steps and is written separately. Optional face detection runs on
 * the corrected bitmap, and the result then overwrites the original file as JPEG, with outcomes
 * sent to pictureListener through notifyPictureResult.
 */
package com.zalsaza.toolbox.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;

import com.zalsaza.api.config.AspectRatioType;
import com.zalsaza.api.config.TakePictureConfig;
import com.zalsaza.api.config.TakePictureParam;
import com.zalsaza.api.videorecord.CameraDataUtils;
import com.zalsaza.api.videorecord.CameraEventListener;
import com.zalsaza.facedetection.FaceDetectionManager;
import com.zalsaza.toolbox.log.Logger;
import hardware.HardwareSupport;
import elbedex.FaceDetectionInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseCameraObject {
    public static AtomicLong idCounter = new AtomicLong(0L);
    public Context context = null;
    public CameraController cameraController = null;
    public TakePictureParam pictureParam;
    public TakePictureConfig pictureConfig;
    public Object configLock = new Object();

    public int orientation = 0;
    public int previewWidth = 0, previewHeight = 0;
    public CameraDataUtils.CameraResolutionMode resolutionMode = CameraDataUtils.CameraResolutionMode.CAMERA_RESOLUTION_PRECISE_MODE;
    /**
     * These three listeners are held weakly, so this object does not keep them alive; get() may
     * return null once they are collected, and each setter replaces the reference rather than
     * adding to it.
     */
    public WeakReference<CameraStateListener> stateCallbackRef = new WeakReference<>(null);
    public WeakReference<FaceDetectionListener> observerRef = new WeakReference<FaceDetectionListener>(null);
    public WeakReference<PictureCallback> pictureCallbackRef = new WeakReference<>(null);

    public int delayMs = 150;

    public CameraDataUtils.FlashMode flashMode = CameraDataUtils.FlashMode.FlashOff;
    public String picturePath;
    public ExecutorService executor = null;
    public boolean flipSupported = false; //是否反转水平

    /**
     * Unlike the weakly held listeners above, this is a strong reference; picture, thumbnail and
     * face-point results in this class go through it and are dropped while it is null.
     */
    public CameraEventListener pictureListener = null;

    /**
     * The controller is created here for the given facing, and correctOrientation later asks it
     * whether the camera is front-facing; flipSupported is sampled once from the hardware check
     * and not refreshed.
     */
    public BaseCameraObject(Context context, CameraDataUtils.CameraFacing facing, CameraStateListener listener) {
        this.context = context;
        this.cameraController = new CameraController(facing);
        stateCallbackRef = new WeakReference<CameraStateListener>(listener);
        flipSupported = HardwareSupport.isFlipSupported();
    }

    public abstract void open();

    public void setPictureCallbackRef(PictureCallback cb) {
        pictureCallbackRef = new WeakReference<PictureCallback>(cb);
    }

    public abstract void close();

    public abstract void setPreviewTexture(SurfaceTexture st);

    public abstract int getRotation();

    public abstract void setRotation(int rotation);

    public abstract void setZoomLevel(int level);

    public abstract int getZoomLevel();

    public abstract int getMaxZoom();

    public abstract boolean isFlashSupported();

    public abstract void setFlashEnabled(boolean enable);

    public abstract boolean setFlashMode(CameraDataUtils.FlashMode mode);

    public abstract void setMirror(boolean mirror);

    /**
     * Returns a centered crop in source pixel coordinates that trims the longer side to the
     * requested ratio; an exact match or an unlisted ratio returns the full frame. Square input
     * takes the portrait branch. Integer division drops the half pixel, so an odd excess leaves
     * one extra row or column. Example: 1920x1080 at 1:1 gives offset (1920-1080)/2 = 420, so left
     * 420 and right 1500.
     */
    public final Rect computeCropRect(int width, int height, AspectRatioType aspectRatioType) {
        Rect rect = new Rect(0, 0, width, height);
        if (width > height) {
            switch (aspectRatioType) {
                case ASPECT_RATIO_1_1:
                    if (Float.compare((float) width / height, 1.f) != 0) {
                        int wOffset = (width - height) / 2;
                        rect.left += wOffset;
                        rect.right -= wOffset;
                    }

                    break;
                // Example: 1920x1080 at 4:3 keeps a width of (int)(4/3*1080) = 1440, so the offset
                // is 240 and the rect spans 240 to 1680.
                case ASPECT_RATIO_4_3:
                    if (Float.compare((float) width / height, 4.f / 3) != 0) {
                        int wOffset = (width - (int) ((4.f / 3) * height)) / 2;
                        rect.left += wOffset;
                        rect.right -= wOffset;
                    }

                    break;
                case ASPECT_RATIO_16_9:
                    // This case trims height rather than width, unless the source is wider than
                    // 16:9 (for example 2000x1000), in which case width is trimmed instead.
                    if (Float.compare((float) width / height, 16.f / 9) != 0) {
                        int hOffset = (height - (int) (width / (16.f / 9))) / 2;
                        if (hOffset >= 0) {
                            rect.top += hOffset;
                            rect.bottom -= hOffset;
                        } else {
                            int wOffset = (width - (int) ((16.f / 9) * height)) / 2;
                            rect.left += wOffset;
                            rect.right -= wOffset;
                        }
                    }

                    break;
                default:
                    break;
            }
        } else {
            switch (aspectRatioType) {
                case ASPECT_RATIO_1_1:
                    if (Float.compare((float) width / height, 1.f) != 0) {
                        int hOffset = (height - width) / 2;
                        rect.top += hOffset;
                        rect.bottom -= hOffset;
                    }

                    break;
                // Portrait 4:3 normally trims height: 1080x1920 keeps (int)(1080/0.75) = 1440
                // rows, offset 240, top 240, bottom 1680. A negative offset means the frame is
                // closer to square than 3:4, e.g. 1000x1200, and width is trimmed instead by
                // (1000-900)/2 = 50.
                case ASPECT_RATIO_4_3:
                    if (Float.compare((float) width / height, 3.f / 4) != 0) {
                        int hOffset = (height - (int) (width / (3.f / 4))) / 2;
                        if (hOffset >= 0) {
                            rect.top += hOffset;
                            rect.bottom -= hOffset;
                        } else {
                            int wOffset = (width - (int) ((3.f / 4) * height)) / 2;
                            rect.left += wOffset;
                            rect.right -= wOffset;
                        }
                    }

                    break;
                case ASPECT_RATIO_16_9:
                    // Example: 1200x1920 keeps (int)(0.5625*1920) = 1080 columns, so 60 is trimmed
                    // from each side; 1080x1920 already matches and is returned whole.
                    if (Float.compare((float) width / height, 9.f / 16) != 0) {
                        int wOffset = (width - (int) ((9.f / 16) * height)) / 2;
                        rect.left += wOffset;
                        rect.right -= wOffset;
                    }

                    break;
                default:
                    break;
            }
        }

        return rect;
    }

    /**
     * The flag chooses the callback: false reports the main picture and true reports the
     * thumbnail; every call site here passes 0 for success or -1 for failure.
     */
    public void notifyPictureResult(int error_code, String picturePath, boolean picturePathExif) {
        if (!picturePathExif) {
            if (pictureListener != null) {
                pictureListener.onTakenPicture(error_code, picturePath);
            }
        } else {
            if (pictureListener != null) {
                pictureListener.onTakenThumbnailPicture(error_code, picturePath);
            }
        }
    }

    /**
     * Applies the saved file's EXIF orientation to the decoded bitmap, crops it and returns the
     * new bitmap; for orientation values not handled below, the input bitmap comes back unchanged
     * and uncropped. An IOException is only logged, and the bitmap is returned in whatever state
     * it had reached.
     */
    public final Bitmap correctOrientation(String picturePath, Bitmap bitmap, AspectRatioType aspectRatioType, boolean picturePathExifFlip) {
        Bitmap bmp = bitmap;

        try {
            // Front-camera pictures are mirrored unless the caller's flag says the mirror is
            // already applied.
            boolean picturePathFlip = cameraController.isFrontFacing() && !picturePathExifFlip;
            ExifInterface exif = new ExifInterface(picturePath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            //Get Exif Thumbnail
            Bitmap bmpExif = null;
            // A thumbnail is produced only when pictureParam.c is set; if the file carries no EXIF
            // thumbnail, the thumbnail failure is reported at once and the main picture still
            // proceeds.
            if (pictureParam.c != null) {
                if (exif.hasThumbnail()) {
                    byte[] imagedata = exif.getThumbnail();
                    bmpExif = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
                } else { //fail called back
                    notifyPictureResult(-1, pictureParam.c, true);
                }
            }

            Logger.info("BaseCameraObject", " EXIF value TAG_ORIENTATION : " + orientString + " bFlipX " + picturePathExifFlip);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    bmp = rotateAndCrop(bitmap, 0, picturePathFlip, false, aspectRatioType);
                    if (bmpExif != null) {
                        bmpExif = rotateAndCrop(bmpExif, 0, picturePathFlip, false, aspectRatioType);
                    }
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bmp = rotateAndCrop(bitmap, 180, picturePathFlip, false, aspectRatioType);
                    if (bmpExif != null) {
                        bmpExif = rotateAndCrop(bmpExif, 180, picturePathFlip, false, aspectRatioType);
                    }
                    break;
                // For quarter turns the mirror flag is passed as a vertical flip, because flipping
                // vertically and then rotating by 90 or 270 degrees equals rotating and then
                // mirroring horizontally, so the output is still mirrored left to right.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bmp = rotateAndCrop(bitmap, 90, false, picturePathFlip, aspectRatioType);
                    if (bmpExif != null) {
                        bmpExif = rotateAndCrop(bmpExif, 90, false, picturePathFlip, aspectRatioType);
                    }
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bmp = rotateAndCrop(bitmap, 270, false, picturePathFlip, aspectRatioType);
                    if (bmpExif != null) {
                        bmpExif = rotateAndCrop(bmpExif, 270, false, picturePathFlip, aspectRatioType);
                    }
                    break;
                default:
                    break;
            }

            // The thumbnail is written to pictureParam.c as PNG when pictureParam.e selects it and
            // as JPEG otherwise, with pictureParam.d as the compress quality; success is reported
            // only after the stream is closed.
            if (exif.hasThumbnail() && bmpExif != null) {
                FileOutputStream fos = new FileOutputStream(pictureParam.c);
                if (pictureParam.e == TakePictureParam.PictureCodingType.PICTURE_CODING_TYPE_PNG) {
                    bmpExif.compress(Bitmap.CompressFormat.PNG, pictureParam.d, fos);
                } else { //default JPEG
                    bmpExif.compress(Bitmap.CompressFormat.JPEG, pictureParam.d, fos);
                }

                fos.flush();
                fos.close();

                notifyPictureResult(0, pictureParam.c, true);
            }

        } catch (IOException e) {
            Logger.error("BaseCameraObject", "Exception: " + e.getMessage());
        }

        return bmp;
    }

    /**
     * Copies the pixels into a buffer sized for four bytes per pixel and runs detection up to
     * three times, stopping early once a face is found. The last result, which may be null or
     * report zero faces, goes to the listener; nothing is reported when context or the bitmap is
     * null.
     */
    public final void detectFacePoints(Bitmap resultPic) {
        //拍照脸点保存截帧的算法逻辑
        if (context != null && resultPic != null) {
            int width = resultPic.getWidth();
            int height = resultPic.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
            buffer.clear();
            resultPic.copyPixelsToBuffer(buffer);
            FaceDetectionInfo faceDetectionInfo = null;
            int count = 3;
            while (count-- > 0) {
                FaceDetectionManager.getInstance(context).detect(buffer.array(), width, height,
                        true, 0, false);
                faceDetectionInfo = FaceDetectionManager.getInstance(context.getApplicationContext()).getFaceDetectionInfo();
                if (faceDetectionInfo != null && faceDetectionInfo.faceCount != 0) {
                    break;
                }
            }
            if (pictureListener != null) {
                pictureListener.onTakenFacePoint(faceDetectionInfo);
            }
        }
    }

    /**
     * Decodes, orients and crops the picture, optionally detects faces, then overwrites the same
     * file as JPEG with pictureParam.a as quality. A decode failure or an IOException reports -1;
     * otherwise the compress result decides between 0 and -1.
     */
    public void postProcessPicture(String picturePath) {
        //Center Crop
        try {
            long start = System.currentTimeMillis();
            Bitmap bmp = BitmapFactory.decodeFile(picturePath);
            if (bmp == null) {
                notifyPictureResult(-1, picturePath, false);
                return;
            }
            bmp = correctOrientation(picturePath, bmp, pictureParam.g, pictureParam.h);

            // Detection runs on the corrected bitmap, so the reported face points match the saved
            // orientation and crop.
            if (pictureParam.f) {
                detectFacePoints(bmp);
            }

            FileOutputStream fos = new FileOutputStream(picturePath);

            boolean bCompressOk = bmp.compress(Bitmap.CompressFormat.JPEG, pictureParam.a, fos);
            fos.flush();
            fos.close();

            notifyPictureResult(bCompressOk ? 0 : -1, picturePath, false);
            // Recycling comes after compress because compress still reads the pixels.
            bmp.recycle();

            Logger.info("BaseCameraObject", "onPictureTaken cost : " + (System.currentTimeMillis() - start));
        } catch (IOException e) {
            Logger.error("BaseCameraObject", "Exception:" + e.getMessage());
            notifyPictureResult(-1, picturePath, false);
        }
    }

    public abstract long capturePhoto(CameraDataUtils.CaptureRequest request);

    public abstract void focusAt(float tx, float ty, int vw, int vh, boolean closeTransSupport);

    public abstract void setPictureParam(TakePictureParam param);

    /**
     * The crop rect is computed on the unrotated source, and createBitmap applies the matrix to
     * that region, so the output has swapped dimensions for 90 and 270; e.g. 1920x1080 at 1:1 and
     * 90 crops columns 420 to 1500, then rotates. preScale places the flips before the rotation,
     * so mirroring happens in source coordinates, and any other orientation value skips rotation.
     */
    public final Bitmap rotateAndCrop(Bitmap source, int orientation, boolean filpHorizontal, boolean filpVertical, AspectRatioType aspectRatioType) {
        //Crop
        int x = 0;
        int y = 0;
        int width = source.getWidth();
        int height = source.getHeight();

        //Flip And Rotate
        Matrix matrix = new Matrix();
        if (orientation == 90 || orientation == 180 || orientation == 270) {
            matrix.setRotate(orientation);
        }
        if (filpVertical) {
            matrix.preScale(1.f, -1.f);
        }

        if (filpHorizontal) {
            matrix.preScale(-1.f, 1.f);
        }
        Rect crop = computeCropRect(width, height, aspectRatioType);
        x = crop.left;
        y = crop.top;
        int w = crop.right - x;
        int h = crop.bottom - y;
        return Bitmap.createBitmap(source, x, y, w, h, matrix, true);
    }

    public void setObserverRef(FaceDetectionListener listener) {
        observerRef = new WeakReference<FaceDetectionListener>(listener);
    }

    public void setPictureListener(CameraEventListener listener) {
        pictureListener = listener;
    }

    /**
     * The write happens under configLock, so a reader that synchronizes on the same lock sees the
     * new config.
     */
    public void setPictureConfig(TakePictureConfig config) {
        synchronized (configLock) {
            pictureConfig = config;
        }
    }

}
