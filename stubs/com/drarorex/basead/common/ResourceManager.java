// Stand-in for the ad SDK's internal ResourceManager: where the SDK keeps an offer's downloaded resources
// (a file per type and URL in its cache folder). The stand-in downloads nothing itself.
package com.drarorex.basead.common;

import android.content.Context;

import com.drarorex.core.common.thread.ThreadManager;

import java.io.File;

public final class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /** The cache file for the resource at {@code url} of the given type; null before TYSDK.init. */
    public static String getResourcePath(int type, String url) {
        Context context = ThreadManager.getInstance().getContext();
        if (context == null || url == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "ty_res/" + type);
        return new File(dir, Integer.toHexString(url.hashCode())).getPath();
    }
}
