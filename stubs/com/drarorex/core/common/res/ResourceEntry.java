// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a resource of an offer to load,
// its type and URL.
package com.drarorex.core.common.res;

public class ResourceEntry {
    public final int type;
    public final String url;

    public ResourceEntry(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
