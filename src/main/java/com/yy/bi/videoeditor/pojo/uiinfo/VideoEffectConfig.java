/*
 * Describes one clip in a joined video: its file and video paths, time range, audio flag and begin
 * time.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class VideoEffectConfig implements Serializable, Cloneable {

    public String filePath;
    public String videoPath;
    public long startTime;  //开始时间
    public long endTime;    //结束时间
    public boolean audioEnable; //音频是否绘制
    public int beginTime;

    /**
     * A shallow copy suffices here because every field is a primitive or an immutable string.
     */
    @Override
    public VideoEffectConfig clone() {
        try {
            final VideoEffectConfig b = (VideoEffectConfig)super.clone();
            return b;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError();
        }
    }
}
