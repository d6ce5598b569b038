package com.zalsaza.gpuimagefilter.utils;

import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.elbedex.ElbeDex;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.List;

/**
 * A 64-bit message id carried in a Message's two int arguments; the clips of a video JSON
 * {"clip_size":[w,h],"videos":[{"path":..,"rect":[l,t,r,b],"transition":{"name":..,"duration":ms}}]};
 * the ElbeDex textures of a frame.
 */
public final class MessageUtils {
    private MessageUtils() {
    }

    public static int firstHalf(long value) {
        return (int) (value >>> 32);
    }

    public static int secondHalf(long value) {
        return (int) value;
    }

    public static long combine(int secondHalf, int firstHalf) {
        return ((long) firstHalf << 32) | (secondHalf & 0xffffffffL);
    }

    /** The clip objects of a video JSON, null when it has none. */
    public static List<JsonObject> videos(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonElement videos = JsonParser.parseString(json).getAsJsonObject().get("videos");
        if (videos == null || !videos.isJsonArray()) {
            return null;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement video : videos.getAsJsonArray()) {
            list.add(video.getAsJsonObject());
        }
        return list;
    }

    public static ArrayList<String> getVideoPaths(String json) {
        List<JsonObject> videos = videos(json);
        if (videos == null) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (JsonObject video : videos) {
            paths.add(video.get("path").getAsString());
        }
        return paths;
    }

    public static ArrayList<RectF> getClipRects(String json) {
        List<JsonObject> videos = videos(json);
        if (videos == null) {
            return null;
        }
        ArrayList<RectF> rects = new ArrayList<>();
        for (JsonObject video : videos) {
            JsonArray r = video.has("rect") ? video.getAsJsonArray("rect") : null;
            rects.add(r == null ? null : new RectF(r.get(0).getAsFloat(), r.get(1).getAsFloat(), r.get(2).getAsFloat(), r.get(3).getAsFloat()));
        }
        return rects;
    }

    public static Point getClipSize(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonArray size = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("clip_size");
        return size == null ? null : new Point(size.get(0).getAsInt(), size.get(1).getAsInt());
    }

    /** The sample's texture, then the other textures at the sample's encode size. */
    public static ElbeDex.OF_Texture[] createInputTextures(int[] textureIds, YYMediaSample sample) {
        int width = sample.mEncodeWidth == 0 ? sample.mWidth : sample.mEncodeWidth;
        int height = sample.mEncodeHeight == 0 ? sample.mHeight : sample.mEncodeHeight;
        ElbeDex.OF_Texture[] textures = new ElbeDex.OF_Texture[textureIds.length + 1];
        textures[0] = texture(sample.mTextureId, width, height);
        for (int i = 0; i < textureIds.length; i++) {
            textures[i + 1] = texture(textureIds[i], width, height);
        }
        return textures;
    }

    public static ElbeDex.OF_Texture[] createOutputTextures(int width, int height, int textureId) {
        return new ElbeDex.OF_Texture[]{texture(textureId, width, height)};
    }

    private static ElbeDex.OF_Texture texture(int textureId, int width, int height) {
        ElbeDex.OF_Texture texture = new ElbeDex.OF_Texture();
        texture.format = GLES20.GL_RGBA;
        texture.target = GLES20.GL_TEXTURE_2D;
        texture.textureID = textureId;
        texture.width = width;
        texture.height = height;
        return texture;
    }
}
