package com.venus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Venus2 native vision engine and its models, which can't be had here. A handle
 * is made only when every model file it is given exists, but its results are computed from the
 * input picture, not from the models:
 * - segmentation: the foreground is what differs from the picture's border colour (or, in a
 *   picture with transparency, what is opaque), kept only inside the face boxes when faces are
 *   given (the head models); a one-channel output gets that mask (0/255),
 *   a three-channel output gets the picture itself with its colours reduced to a few levels
 *   (a plain "stylized" picture);
 * - face: a face is found where skin-coloured pixels make up a large enough blob; its box is
 *   the blob's bounds and its landmarks lie on the ellipse inside that box.
 */
public class Venus2 {
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final Map<Integer, int[]> sFaceHandles = new ConcurrentHashMap<>();
    private static final Map<Integer, String[]> sGeneralHandles = new ConcurrentHashMap<>();
    /** Share of skin pixels from which a face is reported. */
    public static final float MIN_SKIN_SHARE = 0.04f;

    public static class VN2_Image {
        public int width;
        public int height;
        public byte[] data;
        public long ori_fmt;
        public int pix_fmt;
        public int mode_fmt;
        public int channels;
        public float[] rect;
    }

    public static class VN2_ImageArr {
        public int imgsNum;
        public VN2_Image[] imgsArr = new VN2_Image[0];
    }

    public static class VN2_FaceFrameData {
        public float[] faceLandmarks = new float[0];
        public float[] faceLandmarkScores = new float[0];
        public float[] faceRect = new float[4];
        public int faceLandmarksNum;
        public float faceScore;
        public float closeLeftEye;
        public float closeRightEye;
        public float blinkLeftEye;
        public float blinkRightEye;
        public float openMouth;
        public float shakeHead;
        public float nodHead;
        public float openCloseMouth;
        public float smileScore;
        public float faceYaw;
    }

    public static class VN2_FaceFrameDataArr {
        public int facesNum;
        public VN2_FaceFrameData[] facesArr = new VN2_FaceFrameData[0];
    }

    public static class VN2_GestureFrameDataArr {
        public int count;
    }

    public static class VN2_SegmentCacheData {
        public long timestamp;
        public int width;
        public int height;
        public byte[] data;
    }

    private static boolean modelsPresent(String[] models) {
        if (models == null || models.length == 0) {
            return false;
        }
        for (String model : models) {
            if (!new java.io.File(model).isFile()) {
                return false;
            }
        }
        return true;
    }

    public static int createGeneral(String[] models) {
        if (!modelsPresent(models)) {
            return -1;
        }
        int id = sNextId.getAndIncrement();
        sGeneralHandles.put(id, models);
        return id;
    }

    public static void destroyGeneral(int id) {
        sGeneralHandles.remove(id);
    }

    public static int createFace(String[] models) {
        if (!modelsPresent(models)) {
            return -1;
        }
        int id = sNextId.getAndIncrement();
        sFaceHandles.put(id, new int[]{0, 278});
        return id;
    }

    public static void destroyFace(int id) {
        sFaceHandles.remove(id);
    }

    public static void allowFaceAction(int id, boolean allow) {
        int[] handle = sFaceHandles.get(id);
        if (handle != null) {
            handle[0] = allow ? 1 : 0;
        }
    }

    public static void setFacePoints(int id, int points) {
        int[] handle = sFaceHandles.get(id);
        if (handle != null) {
            handle[1] = points;
        }
    }

    /** Reads pixel i of an RGBA (4 bytes), RGB (3) or grey (1) image as ARGB. */
    private static int pixel(VN2_Image image, int i) {
        int channels = image.data.length / Math.max(1, image.width * image.height);
        int o = i * channels;
        if (channels >= 3) {
            int a = channels == 4 ? image.data[o + 3] & 255 : 255;
            return (a << 24) | ((image.data[o] & 255) << 16) | ((image.data[o + 1] & 255) << 8) | (image.data[o + 2] & 255);
        }
        int g = image.data[o] & 255;
        return 0xff000000 | (g << 16) | (g << 8) | g;
    }

    /** 0 = success, as the engine's callers read it; below 0 = failure. */
    public static int applyGeneralSegmentCpu(int id, VN2_Image input, VN2_FaceFrameDataArr faces, VN2_ImageArr output) {
        if (!sGeneralHandles.containsKey(id) || input == null || input.data == null || output == null
                || output.imgsArr.length == 0 || input.width <= 0 || input.height <= 0) {
            return -1;
        }
        VN2_Image out = output.imgsArr[0];
        out.rect = new float[]{0f, 0f, 1f, 1f};
        int w = out.width;
        int h = out.height;
        int channels = out.data.length / Math.max(1, w * h);
        boolean hasAlpha = false;
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < input.height; y++) {
            for (int x = 0; x < input.width; x++) {
                int p = pixel(input, y * input.width + x);
                hasAlpha |= (p >>> 24) < 255;
                if (x == 0 || y == 0 || x == input.width - 1 || y == input.height - 1) {
                    r += (p >> 16) & 255;
                    g += (p >> 8) & 255;
                    b += p & 255;
                    n++;
                }
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixel(input, (y * input.height / h) * input.width + x * input.width / w);
                int o = (y * w + x) * channels;
                if (channels >= 3) {
                    out.data[o] = (byte) (((p >> 16) & 255) & 0xc0 | 0x20);
                    out.data[o + 1] = (byte) (((p >> 8) & 255) & 0xc0 | 0x20);
                    out.data[o + 2] = (byte) ((p & 255) & 0xc0 | 0x20);
                    if (channels == 4) {
                        out.data[o + 3] = (byte) 255;
                    }
                } else {
                    boolean foreground = inFaces(faces, (x + 0.5f) / w, (y + 0.5f) / h) && (hasAlpha ? (p >>> 24) >= 128
                            : Math.abs(((p >> 16) & 255) - br) + Math.abs(((p >> 8) & 255) - bg) + Math.abs((p & 255) - bb) > 60);
                    out.data[o] = (byte) (foreground ? 255 : 0);
                }
            }
        }
        return 0;
    }

    /** True without faces; else whether the normalised point lies in one of their boxes. */
    private static boolean inFaces(VN2_FaceFrameDataArr faces, float x, float y) {
        if (faces == null || faces.facesNum <= 0) {
            return true;
        }
        for (int i = 0; i < faces.facesNum && i < faces.facesArr.length; i++) {
            float[] r = faces.facesArr[i].faceRect;
            if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSkin(int p) {
        int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /** Finds at most one face (0 = ran, -1 = no handle or input); its box and landmarks are normalised to 0..1. */
    public static int applyFaceCpu(int id, VN2_Image input, VN2_FaceFrameDataArr output) {
        int[] handle = sFaceHandles.get(id);
        output.facesNum = 0;
        output.facesArr = new VN2_FaceFrameData[0];
        if (handle == null || input == null || input.data == null || input.width <= 0 || input.height <= 0) {
            return -1;
        }
        int minX = input.width, minY = input.height, maxX = -1, maxY = -1, skin = 0;
        for (int y = 0; y < input.height; y++) {
            for (int x = 0; x < input.width; x++) {
                if (isSkin(pixel(input, y * input.width + x))) {
                    skin++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (skin < MIN_SKIN_SHARE * input.width * input.height) {
            return 0;
        }
        VN2_FaceFrameData face = new VN2_FaceFrameData();
        float l = (float) minX / input.width, t = (float) minY / input.height;
        float r = (float) (maxX + 1) / input.width, btm = (float) (maxY + 1) / input.height;
        face.faceRect = new float[]{l, t, r, btm};
        int points = handle[1];
        face.faceLandmarksNum = points;
        face.faceLandmarks = new float[points * 2];
        face.faceLandmarkScores = new float[points];
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            face.faceLandmarks[2 * i] = (float) ((l + r) / 2 + (r - l) / 2 * Math.cos(angle));
            face.faceLandmarks[2 * i + 1] = (float) ((t + btm) / 2 + (btm - t) / 2 * Math.sin(angle));
            face.faceLandmarkScores[i] = 1f;
        }
        face.faceScore = (float) skin / ((maxX - minX + 1) * (maxY - minY + 1));
        output.facesNum = 1;
        output.facesArr = new VN2_FaceFrameData[]{face};
        return 0;
    }

    /** Mirrors the face results horizontally when mirrorType is 1 (front camera). */
    public static void processFaceResultRotate(int id, VN2_FaceFrameDataArr faces, int mirrorType) {
        if (faces == null || mirrorType != 1) {
            return;
        }
        for (int i = 0; i < faces.facesNum && i < faces.facesArr.length; i++) {
            VN2_FaceFrameData face = faces.facesArr[i];
            float l = face.faceRect[0];
            face.faceRect[0] = 1 - face.faceRect[2];
            face.faceRect[2] = 1 - l;
            for (int p = 0; p < face.faceLandmarks.length; p += 2) {
                face.faceLandmarks[p] = 1 - face.faceLandmarks[p];
            }
        }
    }
}
