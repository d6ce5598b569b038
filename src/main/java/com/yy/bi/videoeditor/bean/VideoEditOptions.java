/*
 * Serializable bundle of settings for one video edit: which material it is, the resource, font and
 * output paths, the inputs to replace and several UI switches. Paths to single resources are built
 * by joining a base directory with a relative part through the static getResAbsolutePath, which
 * getFontPath and the one-argument overload both use. setInputBeanList rewrites the incoming list
 * so that grouped image and video entries collapse to one multi-select entry per group, and it
 * reads string resources from the app context while doing so.
 */
package com.yy.bi.videoeditor.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.common.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.athena.util.RuntimeInfo;

/**
 * 视频处理配置
 */
public class VideoEditOptions implements Serializable {

    public int sourceFrom = -1;

    public String materialId = "";

    public String materialName = "";
    public String materialUrl;

    //资源文件整体路径
    public String inputResourcePath;
    //字体路径
    public String fontResourcePath;

    public String outputVideoPath;

    /**
     * Boxed Boolean, so it can also hold null; it starts as FALSE.
     */
    public Boolean isAutoPlay = Boolean.FALSE;

    /**
     * 需要替换素材列表
     */
    public List<InputBean> inputBeanList;

    //视频拍摄封面
    public String coverUrl ;

    public String patternId;

    public boolean needProWaterMark;

    public Boolean disableControlButtons = Boolean.FALSE;

    /**
     * 是否显示水印 水印要应用
     */
    public boolean isShowWaterMaterBtn = false;

    /**
     * 点击水印的 回调
     */
    public transient View.OnClickListener watermarkBtnListener;



    /**
     *是否使用软编
     */
    public boolean isUseSoftwareEncoder = true;


    /**
     * 是否打开专业版编辑入口
     * 0:关闭
     * 1:打开
     */
    public int showProEditEntry = 0;


    /**
     * 点击关闭或者返回时，延时时间单位ms
     */
    public int showCloseBtnDelay = 0;


    /**
     * 是否用于测试素材
     */
    public boolean isTestMaterial = false;

    public VideoOutputBean videoOutputBean ;

    /**
     * The font name gets a .ttf suffix and is resolved under fontResourcePath, e.g. "/fonts" and
     * "Bold" give "/fonts/Bold.ttf"; the result is null when fontResourcePath is null.
     */
    @Nullable
    public String getFontPath(String s) {
        return getResAbsolutePath(fontResourcePath, s + ".ttf");
    }

    /**
     * 获取素材的绝对路径
     * @param subPath 子路径
     */
    @Nullable
    public String getResAbsolutePath(String subPath) {
        // Returns null when inputResourcePath or subPath is null.
        return getResAbsolutePath(this.inputResourcePath, subPath);
    }


    /**
     * A null argument installs an empty list, so inputBeanList is never null after this call.
     */
    public void setInputBeanList(List<InputBean> inputBeanList) {
        List<InputBean> temp = new ArrayList<>();
        if(inputBeanList == null){
            this.inputBeanList = temp;
            return;
        }


        /*
         * effectType 为 image,video 且 group 不为空的 item 按 group 分组，相同的 group 值只在 inputBeanList 添加一个 item，
         * 这个 item 的 effectType 为 multi_image,multi_video，group 保持跟 image,video 中的 group 一样
         */

        for (InputBean inputBean : inputBeanList) {
            // Only image or video entries with a non-empty group are merged; entries of other
            // types, or with no group, are kept as they are and in their original order.
            if(("image".equals(inputBean.effectType) || "video".equals(inputBean.effectType)) && !TextUtils.isEmpty(inputBean.group)) {
                boolean isContaint = false;
                // Scans everything kept so far, pass-through entries included, so any earlier kept
                // entry with the same group causes this one to be dropped.
                for (InputBean inputBean1 : temp) {
                    if (inputBean.group.equals(inputBean1.group)) {
                        isContaint = true;
                        break;
                    }
                }
                if(isContaint){
                    continue;
                }
                // The new entry takes the position of the group's first member and gets its multi_
                // type from that member's type.
                InputBean multi_inputBean = new InputBean();
                // Relies on RuntimeInfo.sAppContext having been set before this runs.
                Context context = RuntimeInfo.sAppContext;
                multi_inputBean.effectType = inputBean.effectType.equals("image") ? "multi_image" : "multi_video";
                multi_inputBean.title = inputBean.effectType.equals("image") ? context.getString(R.string.video_editor_select_multi_photo_tips) : context.getString(R.string.video_editor_select_multi_video_tips);
                context.getString(R.string.video_editor_please_replace_photos);
                // Every new entry gets the same mediaId, the incoming list size plus one, e.g. "6"
                // for five input entries.
                multi_inputBean.mediaId = String.valueOf(inputBeanList.size() + 1);
                multi_inputBean.group = inputBean.group;
                temp.add(multi_inputBean);
            }else{
                temp.add(inputBean);
            }
        }



        // The caller's list is replaced, not changed in place.
        this.inputBeanList = temp;

    }


    @NotNull
    @Override
    public String toString() {
        return "VideoEditOptions{" +
                "materialId=" + materialId+"" +
                ", materialName='" + materialName +
                ", materialUrl=" + materialUrl +
                ", inputResourcePath='" + inputResourcePath +
                ", fontResourcePath='" + fontResourcePath +
                ", outputVideoPath=" + outputVideoPath +
                ", isAutoPlay=" + isAutoPlay +
                '}';
    }

    /**
     * 获取资源绝对路径
     * @param base 绝对表示路径
     * @param relative 相对路径
     * @return 资源绝对路径
     */
    @Nullable
    public static String getResAbsolutePath(String base, String relative) {
        // Joins the two parts with a single slash when both or neither of them carry one: "/a/" +
        // "/b" trims base to "/a" and gives "/a/b", and "/a" + "b" gives "/a/b"; when only one
        // side has the slash, they are joined as they are.
        if (base == null || relative == null) return null;
        if (base.endsWith("/") && relative.startsWith("/")) {
            // Because base ends with "/", lastIndexOf finds that trailing slash, so only it is cut
            // off.
            base = base.substring(0, base.lastIndexOf("/"));
            return base + relative;
        } else if (!base.endsWith("/") && !relative.startsWith("/")) {
            return base + "/" + relative;
        } else {
            return base + relative;
        }
    }




}
