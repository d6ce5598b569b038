package com.zalsaza.gpuimagefilter.param;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsaza.gpuimagefilter.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/** The transition from one clip into the next: its name and duration (ms). */
public class TransitionInfo {
    public String name = "";
    public int duration;

    /** The transitions of the clips of a video JSON (see MessageUtils), one per clip. */
    public static ArrayList<TransitionInfo> parserVideoJson(String json) {
        List<JsonObject> videos = MessageUtils.videos(json);
        if (videos == null) {
            return null;
        }
        ArrayList<TransitionInfo> infos = new ArrayList<>();
        for (JsonObject video : videos) {
            TransitionInfo info = new TransitionInfo();
            JsonElement transition = video.get("transition");
            if (transition != null && transition.isJsonObject()) {
                JsonObject obj = transition.getAsJsonObject();
                if (obj.has("name")) info.name = obj.get("name").getAsString();
                if (obj.has("duration")) info.duration = obj.get("duration").getAsInt();
            }
            infos.add(info);
        }
        return infos;
    }

    /** The durations in µs. */
    public static ArrayList<Integer> getTransitionDurations(ArrayList<TransitionInfo> infos) {
        if (infos == null) {
            return null;
        }
        ArrayList<Integer> durations = new ArrayList<>();
        for (TransitionInfo info : infos) {
            durations.add(info.duration * 1000);
        }
        return durations;
    }
}
