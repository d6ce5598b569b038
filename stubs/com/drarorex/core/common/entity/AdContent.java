// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the content of one ad shown in
// a media view, its offer and config.
package com.drarorex.core.common.entity;

public class AdContent {
    public DataInfo dataInfo;
    public AdConfig adConfig;
}
