// Stand-in for the AppLovin MAX SDK: a filled ad.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
