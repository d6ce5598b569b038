package com.yy.hiidostatis.inner.implementation;

import android.content.Context;
import android.os.Build;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.inner.util.GuidUtil;
import com.yy.hiidostatis.inner.util.hdid.HdidUtil;

/**
 * Stand-in for the statistics SDK's field filler: basic fields (act, time, version, report id)
 * and device fields (hdid, os, model, package), each kept if the content already has it.
 */
public class ContentFiller {
    public static void fillBasic(Context context, StatisContent content, String act, String version) {
        putIfAbsent(content, "act", act);
        putIfAbsent(content, "time", String.valueOf(System.currentTimeMillis() / 1000));
        putIfAbsent(content, "ver", version);
        putIfAbsent(content, "guid", GuidUtil.generate());
    }

    public static void fillExtra(Context context, StatisContent content) {
        putIfAbsent(content, "hdid", HdidUtil.getHdid(context));
        putIfAbsent(content, "os", "Android" + Build.VERSION.RELEASE);
        putIfAbsent(content, "model", Build.MODEL);
        putIfAbsent(content, "pkg", context.getPackageName());
    }

    private static void putIfAbsent(StatisContent content, String key, String value) {
        if (content.getString(key) == null) {
            content.putString(key, value);
        }
    }
}
