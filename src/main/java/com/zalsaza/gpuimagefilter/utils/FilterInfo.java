package com.zalsaza.gpuimagefilter.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsaza.gpuimagefilter.filter.FilterManager;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * One filter of a session: its type, id, group, order and its parameters by parameter id.
 * Its JSON form is {"type":27,"filterId":3,"order":2,"groupId":"-1","params":[{...}]}, each
 * parameter an object of the fields of the parameter class registered for the type.
 */
public class FilterInfo {
    static final Gson GSON = new Gson();

    public int filterId = -1;
    public int filterType;
    public String groupId = "-1";
    public int order;
    public TreeMap<Integer, BaseFilterParameter> parameters = new TreeMap<>();

    public FilterInfo(int filterType, String json) {
        this.filterType = filterType;
        if (json != null && !json.trim().isEmpty()) {
            read(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    static FilterInfo fromJson(JsonObject obj) {
        FilterInfo info = new FilterInfo(obj.get("type").getAsInt(), null);
        info.read(obj);
        return info;
    }

    private void read(JsonObject obj) {
        if (obj.has("filterId")) filterId = obj.get("filterId").getAsInt();
        if (obj.has("order")) order = obj.get("order").getAsInt();
        if (obj.has("groupId")) groupId = obj.get("groupId").getAsString();
        FilterFactoryInfo factory = FilterManager.getInstance().getFilterClass(filterType);
        // A type without a registered parameter class keeps no parameters.
        JsonArray params = obj.has("params") && factory != null ? obj.getAsJsonArray("params") : new JsonArray();
        for (JsonElement item : params) {
            BaseFilterParameter param = (BaseFilterParameter) GSON.fromJson(item, factory.parameterClass);
            // JSON numbers come back as Double; whole ones are Integer as the filters read them
            for (Map.Entry<String, Object> e : param.mPrivateConf.entrySet()) {
                if (e.getValue() instanceof Double && (Double) e.getValue() % 1 == 0) {
                    e.setValue(((Double) e.getValue()).intValue());
                }
            }
            if (param.mParameterID <= 0) param.mParameterID = IdGenerator.newParameterId();
            parameters.put(param.mParameterID, param);
        }
    }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", filterType);
        obj.addProperty("filterId", filterId);
        obj.addProperty("order", order);
        obj.addProperty("groupId", groupId);
        JsonArray params = new JsonArray();
        for (BaseFilterParameter param : parameters.values()) params.add(GSON.toJsonTree(param));
        obj.add("params", params);
        return obj;
    }

    public ArrayList<BaseFilterParameter> getParameters() {
        return new ArrayList<>(parameters.values());
    }

    public FilterInfo duplicate() {
        FilterInfo copy = new FilterInfo(filterType, null);
        copy.filterId = filterId;
        copy.groupId = groupId;
        copy.order = order;
        copy.parameters = new TreeMap<>(parameters);
        return copy;
    }

    /** Takes over the other info's order and parameters, keeping the ones it does not name. */
    public void merge(FilterInfo other) {
        order = other.order;
        parameters.putAll(other.parameters);
    }
}
