package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

/** Crop settings of one picker slot, as the editor hands them to IMediaPicker. */
public class MediaCropOption implements Serializable {
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;
    public String maskFilePath;
    public long maxLength;
    public int aspectRatioType;
}
