package com.yy.bimodule.resourceselector.resource;

import java.io.Serializable;

/**
 * Crop settings of one slot: aspect ratio, output size, an optional mask image and, for videos,
 * the longest clip and the ratio type.
 */
public class CropOption implements Serializable {
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;
    public String maskFilePath;
    public long maxLength;
    public int aspectRatioType;

    public CropOption(int aspectX, int aspectY, int outputX, int outputY, String maskFilePath, long maxLength, int aspectRatioType) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.maskFilePath = maskFilePath;
        this.maxLength = maxLength;
        this.aspectRatioType = aspectRatioType;
    }
}
