/*
 * Holds the settings that SkyEffect.addFrameDataCallback hands to native code: the processor class
 * name, construction params, the data name, input keys and a cache strategy. Defaults are the
 * Venus frame processor class, an empty params map, empty strings and SkyCachesStrategy_None.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 帧数据描述，应用于添加到effect滤镜
 */
public class SkyFrameDataDescriptor {

    /**
     * 滤镜构建对象的类名，内建的名字也可以直接复制
     */
    public @NonNull String className = SkyApi.VenusFrameProcessorClassName;
    
    /**
     * 构建滤镜对象需要的参数
     */
    public @Nullable Map<String, Object> params = new HashMap<String,Object>();

    /**
     * 对应javaScriptCore的fullscreenFilter无参数版本，java端通过SkyFS解析用name获取数据指针。 gpu滤镜配置：Image name = InputList source="Image"
     */
    public @NonNull String name = "";
    
    /**
     * 对应javaScriptCore的frame['data']['FuntionName']建，当然全部也可以从frame['data']获取
     */
    public @Nullable String inputKeys = "";

    /**
     * 贴图用的缓存策略
     */
    public int skyCachesStrategy = SkyCachesStrategy.SkyCachesStrategy_None;

    /**
     * Serializes params with Gson. A null map becomes the text "null".
     */
    private String toJsonParams(){    
        return new Gson().toJson(params);
    }
}
