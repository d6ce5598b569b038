/*
 * Serializable description of one music track, the type parseMusicResult returns: its id, name,
 * file path, image and lyric URLs, and a clip path with its start time.
 */
package com.yy.bi.videoeditor.mediapicker;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class MusicBean implements Serializable {
    public long musicId;

    public String name;

    public String path;

    public String imgUrl;

    public String lyricUrl;

    public String clipPath;

    public int clipStartTime;

    public int isLocalMusic;

    /**
     * Lists every field for logs; text fields are printed inside single quotes, so a null shows as
     * 'null'.
     */
    @NotNull
    @Override
    public String toString() {
        return "MusicBean{" +
                "musicId=" + musicId +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", lyricUrl='" + lyricUrl + '\'' +
                ", clipPath='" + clipPath + '\'' +
                ", clipStartTime=" + clipStartTime +
                ", isLocalMusic=" + isLocalMusic +
                '}';
    }
}
