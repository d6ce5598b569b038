package com.zalsaza.gpuimagefilter.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Reads a JSON array of filters (FilterInfo's JSON form). */
public class ParamParser {
    public List<FilterInfo> filterInfos;

    public void parse(String json) {
        filterInfos = new ArrayList<>();
        for (JsonElement item : JsonParser.parseString(json).getAsJsonArray()) {
            filterInfos.add(FilterInfo.fromJson(item.getAsJsonObject()));
        }
    }
}
