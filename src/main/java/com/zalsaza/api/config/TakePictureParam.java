package com.zalsaza.api.config;

/**
 * How a taken picture is finished, under the field names its readers use.
 */
public class TakePictureParam {
    /** JPEG quality of the picture, 0..100. */
    public int a = 95;
    /** Where the EXIF thumbnail is written; null = no thumbnail. */
    public String c;
    /** Quality of the thumbnail, 0..100. */
    public int d = 90;
    /** Coding of the thumbnail. */
    public PictureCodingType e = PictureCodingType.PICTURE_CODING_TYPE_JPEG;
    /** Whether face points are detected on the finished picture. */
    public boolean f;
    /** The shape the picture is cropped to. */
    public AspectRatioType g = AspectRatioType.ASPECT_RATIO_4_3;
    /** Whether the picture is already mirrored (no front-camera mirror then). */
    public boolean h;

    public enum PictureCodingType {
        PICTURE_CODING_TYPE_JPEG,
        PICTURE_CODING_TYPE_PNG
    }
}
