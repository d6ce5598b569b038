/*
 * Holds one editable input slot of a template, filled from JSON through the Gson field names,
 * together with the server AI request and response settings for that slot. ServerInputCfg and
 * ServerOutputCfg each carry a list of params, and their copy methods build new lists of cloned
 * params so one set of settings can be reused. Cached or runtime state such as the file suffix and
 * the user-input flag sits in fields without @SerializedName. The lock and ad flags are ints and
 * are read through isLocked and isShowAd, which match only the value 1.
 */
package com.yy.bi.videoeditor.pojo;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InputBean implements Serializable, Cloneable {

    @SerializedName("id")
    public String mediaId = "";

    @SerializedName("type")
    public String effectType = "";

    @SerializedName("path")
    public String filePath = "";

    @SerializedName("uiinfo_path")
    public String uiInfoPath = "";
    @SerializedName("phototips")
    public String phototips;

    @SerializedName("title")
    public String title = "";

    @SerializedName("width")
    public int width = 0;
    @SerializedName("height")
    public int height = 0;

    @SerializedName("show_ad")
    public int showAd = 0;

    @SerializedName("num_of_lock")
    public int numOfLock = 0;

    @SerializedName("need_face")
    public boolean needFace = false;
    /**
     * Boxed so it has a third state, null, when the JSON does not set it.
     */
    @SerializedName("need_segment_mask")
    public Boolean needSegmentMask = null;

    @SerializedName("need_cat_dog_mask")
    public boolean needCatDogMask = false;

    //默认为0
    @SerializedName("use_third_avatar")
    public int useThirdAvatar = 0;

    public String localCachePath = null;


    @SerializedName("cartoon")
    public String cartoon;

    /**
     * Only exactly 1 counts as locked; 0, 2 or any other value reads as unlocked.
     */
    public boolean isLocked() {
        return numOfLock == 1;
    }

    @SerializedName("sky")
    public String sky;//天空，key:sky
    @SerializedName("clothes")
    public String clothes;//key:clothes
    @SerializedName("hair")
    public String hair;//头发，key:hair
    @SerializedName("mask_bg")
    public String maskBg;//背景
    @SerializedName("mask")
    public String mask;//key:mask
    @SerializedName("group")
    public String group;//分组
    @SerializedName("multi_camera_info")
    public List<CameraInfo> multiCameraInfo;
    public static class CameraInfo implements Serializable {

    }
    @SerializedName("comic")
    public String comic;
    @SerializedName("server_ai_type")
    public String serverAiType;

    @SerializedName(value = "server_input_cfg")
    public ServerInputCfg serverInputCfg;

    @SerializedName(value = "server_output_cfg")
    public ServerOutputCfg serverOutputCfg;
    @SerializedName("ai_tasks")
    public List<InputMultiBean.AITask> aiTasks = new ArrayList<>();
    /**
     * Shallow copy: the lists, the server configs and multiBeans are shared with the original, so
     * replace them in the copy before changing them. The class implements Cloneable, so
     * super.clone does not throw and the fresh InputBean fallback is not reached.
     */
    @Override
    public @NotNull InputBean clone() {
        try {
            InputBean b = (InputBean) super.clone();
            return b;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return new InputBean();
    }

    /**
     * Set by the instance initialiser below on every construction, so a newly built bean starts
     * with an empty list rather than null.
     */
    public List<InputMultiBean> multiBeans;
    {
        multiBeans = new ArrayList<>();
    }

    public List<InputMultiBean> getMultiBeans() {
        return multiBeans;
    }

    // Keeps the raw JSON text of the field as a string
    public static class RawJsonAdapter extends TypeAdapter<String> {

        /**
         * Writes the string unquoted as raw JSON, so it must already hold valid JSON text such as
         * an object or array.
         */
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.jsonValue(value);
        }

        /**
         * Parses whatever value comes next, object, array, string or number, and returns its
         * compact JSON text, e.g. {"a": 1} becomes {"a":1}.
         */
        @Override
        public String read(JsonReader in) throws IOException {
            JsonElement jsonElement = new JsonParser().parse(in);
            return jsonElement.toString();
        }
    }

    public static class Key implements Serializable {
    }
    public static class ServerInputCfg implements Serializable {
        @SerializedName(value = "params")
        public List<Param> params;
        /**
         * Builds a new params list holding a clone of each Param; a null list stays null. Each
         * Param clone is shallow, so a nested serverInputCfg is still shared.
         */
        public ServerInputCfg copy(){
            ServerInputCfg cfg = new ServerInputCfg();
            if (this.params != null) {
                cfg.params = new ArrayList<>();
                for (Param p: this.params) {
                    cfg.params.add(p.clone());
                }
            }
            return cfg;
        }
        public static class Param implements Serializable, Cloneable {
            @SerializedName(value = "server_ai_type")
            public String serverAiType;
            @SerializedName(value = "type")
            public String type;
            @SerializedName(value = "local_path")
            public String localPath;
            /**
             * Kept as raw JSON text through RawJsonAdapter, so extras of any shape are read and
             * written back without a matching class.
             */
            @JsonAdapter(value = RawJsonAdapter.class)
            @SerializedName("extras")
            public String extras;
            @SerializedName(value = "server_input_cfg")
            public ServerInputCfg serverInputCfg;

            public boolean loaded = false;
            public boolean isFile() {
                return "file".equalsIgnoreCase(type);
            }

            /**
             * Shallow copy; the strings are immutable, but serverInputCfg stays shared with the
             * original.
             */
            @Override
            public @NotNull Param clone() {
                try {
                    Param p = (Param) super.clone();
                    return p;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                return new Param();
            }
        }
    }

    public static class Dropdown implements Serializable{
    }
    public static class ImageEffect implements Serializable {
    }
    public static class ServerOutputCfg implements Serializable {
        @SerializedName(value = "params")
        public List<Param> params;

        /**
         * Same pattern as ServerInputCfg.copy: new list, each Param cloned, null stays null.
         */
        public ServerOutputCfg copy(){
            ServerOutputCfg cfg = new ServerOutputCfg();
            if (this.params != null) {
                cfg.params = new ArrayList<>();
                for (Param p: this.params) {
                    cfg.params.add(p.clone());
                }
            }
            return cfg;
        }
        public static class  Param implements Serializable, Cloneable {
            @SerializedName(value = "type")
            public String type;
            @SerializedName(value = "name")
            public String name;
            public String outputValue;
            public String defaultValue;
            @SerializedName(value = "multiline")
            public int multiline = 0;
            @SerializedName("keys")
            public List<Key> keys;
            @SerializedName(value = "auto_wrap_length")
            public int autoWrapLength = -1;
            /**
             * The JSON key is spelled effectRath; renaming it would stop existing JSON from
             * filling this field.
             */
            @SerializedName("effectRath")
            public String effectPath;
            public String hint;
            /** The server's text result for a text param. */
            public String content;
            /** The server's result URL for a file param. */
            public String remoteUrl;

            //本地存储路径
            @SerializedName(value = "local_path")
            public String localPath;

            /**
             * Type checks ignore case, so "FILE" or "Text" match; a null type matches neither.
             */
            public boolean isFile() {
                return "file".equalsIgnoreCase(this.type);
            }
            public boolean isText() {
                return "text".equalsIgnoreCase(this.type);
            }
            /**
             * Shallow copy; the keys list is shared with the original.
             */
            @Override
            public @NotNull Param clone() {
                try {
                    Param p = (Param) super.clone();
                    return p;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                return new Param();
            }
        }
    }

    public String fileSuffix = null;

    /**
     * Takes the text after the last dot of filePath and caches it with a leading dot, e.g.
     * "clip.final.mp4" gives ".mp4". With no dot or an empty path the result is null and nothing
     * is cached, so the split runs again next call; once cached, the value is not refreshed if
     * filePath changes.
     */
    public String getFileSuffix () {
        if (fileSuffix == null) {
            if (!TextUtils.isEmpty(filePath)) {
                String[] r = filePath.split("\\.");
                if (r.length > 1)
                    fileSuffix = "." + r[r.length - 1];
            }
        }
        return fileSuffix;
    }

    public boolean hasUserInput = false;

    public boolean hasUserInput() {
        return hasUserInput;
    }

    /**
     * Only exactly 1 shows the ad.
     */
    public boolean isShowAd() {
        return showAd == 1;
    }
}
