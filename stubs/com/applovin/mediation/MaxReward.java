// Stand-in for the AppLovin MAX SDK: the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
