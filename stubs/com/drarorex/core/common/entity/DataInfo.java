// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the data of one offer.
package com.drarorex.core.common.entity;

public class DataInfo {
    public String title;
    public String desc;
    public String ctaText;
    public String imageUrl;
    public boolean trackingEnabled;
    public String offerId;
    /** The offer's video, played by the SDK's video player. */
    public String videoUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOfferId() {
        return offerId;
    }
}
