package com.dralavo.videocropper;

import java.io.Serializable;

/** What VideoCropActivity hands back: files, kept range (ms) and crop rectangle. */
public class CropResult implements Serializable {
    public String outputPath;
    public String thumbnailPath;
    public int cropWidth;
    public int cropHeight;
    public int cropX;
    public int cropY;
    public int startTime;
    public int endTime;
    public int trimStart;
    public int trimEnd;
    public int rotation;
    public int flipMode;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public void setTrimEnd(int trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }
}
