/*
 * Describes how several video clips are joined: their order, the transitions between them, clip
 * rectangles and the output size. getCompositorJson turns this into hand-built JSON for
 * compositing, first trimming or padding the transitions list in place, while getJson gives the
 * plain Gson form of the whole object. clone copies the three lists so they can be resized apart,
 * though their elements stay shared.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.media.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Keep
public class VideoConfig implements Serializable, Cloneable {
    public List<VideoEffectConfig> videos = new ArrayList<>();
    public int outWidth = 0;
    public int outHeight = 0;

    public int count;                    //拼接的视频数量
    public List<GLTransition> transitions = new ArrayList<>();
    public List<GLRect> cliprects = new ArrayList<>();

    /**
     * Empties the existing lists instead of replacing them, so anyone holding these list objects
     * sees them emptied too.
     */
    public void clear() {
        videos.clear();
        count = 0;
        transitions.clear();
        cliprects.clear();
        outWidth = 0;
        outHeight = 0;
    }
	
	/**
	 * Each video path is rootPath joined to filePath with no separator added, so "/sd/" and
	 * "a.mp4" give "/sd/a.mp4". Output dimensions appear only when both are above 0, and the
	 * transitions key only when at least one transition has a positive duration and a name.
	 * Calling this changes the transitions field.
	 */
	public String getCompositorJson(String rootPath) {

        List<String> diskPathList = new ArrayList();
        for (VideoEffectConfig config: videos) {
            diskPathList.add(rootPath+config.filePath);
        }

        int size = videos.size();
        int transporsitionSize = transitions.size();

        // With more transitions than gaps between videos, the field becomes a new list holding the
        // leading transitions. For example, 3 videos keep 2 transitions.
        if(transporsitionSize > size-1 && size > 0) {
            transitions = new ArrayList<>(transitions.subList(0, size-1));
        }else if(transitions.size() < size-1){
            for (int i = transitions.size(); i < size; i++) {
                transitions.add(GLTransition.empty());
            }
        }

        String transitionString = "[";

        boolean isTransition = false;

        for (GLTransition transition: transitions) {
            // A transition counts only with duration above 0 and a non-empty name; otherwise it
            // still fills its slot as an empty entry so later transitions keep their positions.
            if(transition.duration > 0 && !TextUtils.isEmpty(transition.name)){
                String transitionName = transition.name;
                if (!TextUtils.isEmpty(transitionName)) {
                    // Keeps the text after the first slash and before the next dot, e.g.
                    // "gl/fade.glsl" gives "fade".
                    int i = transitionName.indexOf("/") + 1;
                    if (i < 0) {
                        i = 0;
                    }
                    // With no dot after the slash the name runs to the end, e.g. "gl/fade" gives
                    // "fade"; with no slash the search starts at 0, so "fade.glsl" gives "fade".
                    int j = transitionName.indexOf(".", i);
                    if (j < 0) {
                        j = transitionName.length();
                    }
                    transitionName = transitionName.substring(i, j);
                }

                transitionString = transitionString+"{\"name\":\""+transitionName+"\",\"duration\":"+transition.duration+"}";
                isTransition = true;
            }else {
                transitionString = transitionString+"{\"name\":\"\",\"duration\":0}";
            }

            transitionString = transitionString + ",";
        }

        // Drops the trailing comma; an empty list leaves just "[", which is too short to trim.
        if(transitionString.length() > 3){
            transitionString = transitionString.substring(0, transitionString.length()-1);
        }

        transitionString = transitionString + "]";

        String videoSize = (outWidth>0&&outHeight>0) ? "\"outWidth\":"+outWidth+","+"\"outHeight\":"+outHeight+",":"";
        String s = "{\"videos\":" + GsonUtils.toJson(diskPathList)
                + ","+"\"count\":"+count+","+videoSize
                + (isTransition?"\"transitions\":"+transitionString+",":"")
                + "\"cliprects\":"+GsonUtils.toJson(cliprects)
                + "}";

        return s;
    }

    /**
     * Serializes the whole object with GsonUtils; if that throws, returns the JSON of a new empty
     * VideoConfig instead.
     */
    public String getJson() {
        String s = "";
        try {
            s = GsonUtils.toJson(this);
        }catch (Exception e) {
            s = GsonUtils.toJson(new VideoConfig());
        }

        return s;
    }


    /**
     * Copies the three lists so adding or removing items in the clone leaves the original alone,
     * but the VideoEffectConfig, GLTransition and GLRect objects inside are shared.
     */
    @Override
    public VideoConfig clone() {
        try {
            final VideoConfig b = (VideoConfig)super.clone();
            if (videos != null) {
                b.videos = new ArrayList<>(videos);
            } else {
                b.videos = null;
            }
            if (transitions != null) {
                b.transitions = new ArrayList<>(transitions);
            } else {
                b.transitions = null;
            }
            if (cliprects != null) {
                b.cliprects = new ArrayList<>(cliprects);
            } else {
                b.cliprects = null;
            }
            return b;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError();
        }
    }

    @Keep
    public static class GLRect implements Serializable, Cloneable {
        public double left;
        public double top;
        public double right;
        public double bottom;

        public GLRect() {

        }

        ;

        public GLRect(double left, double top, double right, double bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        ;

        @NotNull
        @Override
        public String toString() {
            return "Rect{" +
                    "left=" + left +
                    ", right=" + right +
                    ", top=" + top +
                    ", bottom=" + bottom +
                    '}';
        }

        @Override
        public GLRect clone() {
            try {
                final GLRect b = (GLRect)super.clone();
                return b;
            } catch (CloneNotSupportedException exception) {
                throw new AssertionError();
            }
        }
    }

    @Keep
    public static class GLTransition implements Serializable, Cloneable {
        public String name = "";
        public String path = "";
        /**
         * Private, yet getCompositorJson reads it directly because both sit in the same outer
         * class.
         */
        private long duration = 0;

        public GLTransition() {
        }

        ;

        public GLTransition(String name, String path, long duration) {
            this.path = path;
            this.name = name;
            this.duration = duration;
        }

        ;

        /**
         * Has an empty name and path and 0 duration, so getCompositorJson writes it as an empty
         * entry.
         */
        public static GLTransition empty() {
            return new GLTransition("", "", 0);
        }

        @Override
        public GLTransition clone() {
            try {
                final GLTransition b = (GLTransition)super.clone();

                return b;
            } catch (CloneNotSupportedException exception) {
                throw new AssertionError();
            }
        }
    }
}
