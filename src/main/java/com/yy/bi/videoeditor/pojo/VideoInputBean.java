/*
 * Carries a video path and its video_effect string, read from the matching JSON keys.
 */
package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInputBean implements Serializable {

    @SerializedName("video_path")
    public String videoPath;

    @SerializedName("video_effect")
    public String videoEffect;
}
