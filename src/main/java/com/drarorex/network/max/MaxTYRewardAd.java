/*
 * Wraps one AppLovin MAX rewarded ad per ad unit ID and passes its callbacks on to listeners
 * supplied by the caller. getInstance caches one wrapper per ID in a static map, so repeated calls
 * for the same ID share one MaxRewardedAd. The constructor registers a single forwarding listener
 * with the SDK ad. load stores a load listener that is used for one load result and then cleared.
 * show stores a display listener that stays set and receives every later display, click, hide,
 * video and reward event.
 */
package com.drarorex.network.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxTYRewardAd {
    public MaxRewardedAd rewardedAd;
    public MaxRewardedAdListener showListener;
    public MaxRewardedAdListener loadListener;

    public MaxRewardedAdListener forwardingListener;


    /**
     * Created on the first getInstance call and keyed by ad unit ID; the activity and sdk
     * arguments matter only when an ID's wrapper is first built.
     */
    private static Map<String, MaxTYRewardAd> instances;

    /**
     * 禁止直接实例化
     */
    private MaxTYRewardAd(Activity activity, final AppLovinSdk sdk, String adUnitId) {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, activity);
        // The only listener ever given to the SDK ad; load and show redirect events by changing
        // the fields it reads.
        forwardingListener = new MaxRewardedAdListener() {
            @Override
            public final void onAdLoaded(final MaxAd maxAd) {
                if (loadListener != null) {
                    loadListener.onAdLoaded(maxAd);
                }
                // Cleared after forwarding, so a later load result with no new load call reaches
                // no one.
                loadListener = null;
            }

            @Override
            public final void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (loadListener != null) {
                    loadListener.onAdLoadFailed(adUnitId, error);

                }
                loadListener = null;
            }

            // Display-side events go to showListener, which is never cleared, so it keeps
            // receiving events until show is called with another listener.
            @Override
            public final void onAdDisplayed(final MaxAd maxAd) {
                if (showListener != null) {
                    showListener.onAdDisplayed(maxAd);
                }
            }

            @Override
            public final void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                if (showListener != null) {
                    showListener.onAdDisplayFailed(ad, error);
                }
            }

            @Override
            public final void onAdClicked(final MaxAd maxAd) {
                if (showListener != null) {
                    showListener.onAdClicked(maxAd);
                }
            }

            @Override
            public final void onAdHidden(final MaxAd maxAd) {
                if (showListener != null) {
                    showListener.onAdHidden(maxAd);
                }
            }




            @Override
            public final void onRewardedVideoStarted(final MaxAd maxAd) {
                if (showListener != null) {
                    showListener.onRewardedVideoStarted(maxAd);
                }
            }

            @Override
            public final void onRewardedVideoCompleted(final MaxAd maxAd) {
                if (showListener != null) {
                    showListener.onRewardedVideoCompleted(maxAd);
                }
            }


            @Override
            public final void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
                if (showListener != null) {
                    showListener.onUserRewarded(maxAd, maxReward);
                }
            }
        };
        rewardedAd.setListener(forwardingListener);
    }

    /**
     * 每个 adUnitId 对应一个实例，向外提供实例
     */
    public static synchronized MaxTYRewardAd getInstance(Activity activity, AppLovinSdk sdk, String adUnitId) {
        // The method is synchronized, so the lazy map creation and the get-then-put run as one
        // step; two threads asking for the same ID get the same wrapper.
        if (instances == null) {
            instances = new ConcurrentHashMap<>();
        }

        MaxTYRewardAd maxTYRewardAd = instances.get(adUnitId);
        if(maxTYRewardAd == null){
            maxTYRewardAd = new MaxTYRewardAd(activity, sdk, adUnitId);
            instances.put(adUnitId,maxTYRewardAd);
        }
        return maxTYRewardAd;
    }

    public boolean isReady() {
        if (rewardedAd != null) {
            return rewardedAd.isReady();
        }
        return  false;
    }

    public void load (MaxRewardedAdListener listener) {
        // Set before loadAd so the result of this load finds it; calling load again before a
        // result replaces the earlier listener, which then hears nothing.
        loadListener = listener;
        rewardedAd.loadAd();
    }

    public void setExtraParameter(String key, String value) {
        rewardedAd.setExtraParameter(key, value);
    }

    public void show(MaxRewardedAdListener listener) {
        // Set before showAd for the same reason; it also replaces any earlier show listener for
        // this ad unit.
        showListener = listener;
        rewardedAd.showAd();
    }




}
