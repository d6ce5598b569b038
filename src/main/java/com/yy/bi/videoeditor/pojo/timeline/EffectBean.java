/*
 * Describes one effect placed on a timeline, with its start time, length, file path, editable flag
 * and videos, and builds itself through GsonUtils from JSON text, a Reader or a file. fromFile
 * opens a reader and passes it to fromReader, so both end in the same Gson parse.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import androidx.annotation.Keep;

import app.media.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public class EffectBean implements Serializable {

    public List<Object> skyEffectInputConf;
    public String ext;


    public long startTimeMs;
    public long id;
    public String path;
    public long duration;
    /**
     * Field initialisers run with id still 0, so name starts as "0" and does not follow later
     * changes to id.
     */
    public String name = String.valueOf(id);

    public boolean hasUserInput = false;

    public boolean editable;
    public ArrayList<EffectVideoBean> videoList;

    public HashMap<String, Object> ofParams;

    @Nullable
    public List<String> faceDetectFiles;

    /**
     * Opens the file with the platform default charset and closes the reader whether parsing
     * returns or throws.
     */
    public static EffectBean fromFile(@NotNull File effectJsonfile) throws Exception {
        try( InputStreamReader isr = new InputStreamReader(new FileInputStream(effectJsonfile))) {
            return  fromReader((isr));
        }
    }

    public static EffectBean fromReader(@NotNull Reader inputReader) throws Exception {
        EffectBean element = (EffectBean) GsonUtils.fromReader(inputReader, EffectBean.class);
        return element;
    }

    public static EffectBean fromString(@NotNull String effectJsonString) throws Exception {
        EffectBean element = GsonUtils.fromJson(effectJsonString, EffectBean.class);
        return element;
    }

}
