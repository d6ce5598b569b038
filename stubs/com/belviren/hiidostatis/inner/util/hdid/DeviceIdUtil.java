package com.belviren.hiidostatis.inner.util.hdid;

import android.content.Context;

import com.yy.hiidostatis.inner.util.hdid.HdidUtil;

/**
 * Stand-in for the push-side statistics SDK's device id: the same hdid as the statistics core's.
 */
public class DeviceIdUtil {
    public static String fetchHdid(Context context) {
        return HdidUtil.getHdid(context);
    }
}
