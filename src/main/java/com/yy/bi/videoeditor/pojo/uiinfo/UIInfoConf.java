/*
 * Holds a template's UI settings read from JSON: editability, the video layout, face-detect files,
 * filters, size, aspect, memory peaks and a thumbnail. The static factories parse it through
 * GsonUtils from a file, Reader or string, with fromFile handing its reader to fromReader. clone
 * gives a copy whose lists and nested configs can be edited apart from the original.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.media.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Keep
public class UIInfoConf implements Serializable, Cloneable {

    public boolean textEditable; //是否可编辑文字
    public VideoConfig videoConfig;

    public boolean editable; //是否可编辑
    public EditableTemplate editableTemplate;

    public List<String> actorList; //人物名字

    public String randomFilterParam; //随机滤镜的key
    public List<String> randomFilterParams; //随机滤镜的key

    public double width; //效果宽度

    public double aspect; //高宽比
    public String faceDetectFile; //人脸识别配置文件
    public List<String> faceDetectFiles; //人脸识别配置文件

    public double centerPointX = 0.5;        //人像显示的中心点X坐标
    public double centerPointY = 0.5;        //人像显示的中心点Y坐标

    public int rotate;                //旋转角度

    public int limitCount;                //素材限制数量

    public int duration;

    public int frames;

    public boolean needFrequency = false; //是否是需要频率的特效滤镜

    public boolean useEffectMapping = false;

    public double graphicsMemory;       //GPU显存峰值
    public int internalMemory;          //内存峰值

    public boolean needModeling = false;

    public boolean hasSoundEffect;
    public String textFilterParams;

    public String thumbImage;

    /**
     * Opens the file with the platform default charset and closes the reader whether parsing
     * returns or throws.
     */
    public static UIInfoConf fromFile(@NotNull File effectJsonfile) throws Exception {
        try( InputStreamReader isr = new InputStreamReader(new FileInputStream(effectJsonfile))) {
            return  fromReader((isr));
        }
    }

    public static UIInfoConf fromReader(@NotNull Reader inputReader) throws Exception {
        UIInfoConf element = (UIInfoConf) GsonUtils.fromReader(inputReader, UIInfoConf.class);
        return element;
    }

    public static UIInfoConf fromString(@NotNull String effectJsonString) throws Exception {
        UIInfoConf element = GsonUtils.fromJson(effectJsonString, UIInfoConf.class);
        return element;
    }

    /**
     * Copies the three string lists into new lists and clones editableTemplate and videoConfig
     * through their own clone methods; the other fields are primitives or immutable strings.
     * VideoConfig.clone copies its lists but shares their elements, so a VideoEffectConfig edited
     * through the clone also changes in the original.
     */
    @NonNull
    @Override
    public UIInfoConf clone() {
        try {
            final UIInfoConf b = (UIInfoConf)super.clone();
            if (actorList != null) {
                b.actorList = new ArrayList<>(actorList);
            } else {
                b.actorList = null;
            }
            if (editableTemplate != null) {
                b.editableTemplate = editableTemplate.clone();
            } else {
                b.editableTemplate = null;
            }
            if (videoConfig != null) {
                b.videoConfig = videoConfig.clone();
            } else {
                b.videoConfig = null;
            }

            if (faceDetectFiles != null) {
                b.faceDetectFiles = new ArrayList<>(faceDetectFiles);
            } else {
                b.faceDetectFiles = null;
            }

            if (randomFilterParams != null) {
                b.randomFilterParams = new ArrayList<>(randomFilterParams);
            } else {
                b.randomFilterParams = null;
            }

            return b;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError();
        }
    }
}
