// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): builds the info and the views
// of mixed native ads, and the request that a view is rendered for.
package com.drarorex.core.common.mix.nativead.render;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drarorex.core.api.TYNativeAdCustomRender;
import com.drarorex.core.api.TYNativeAdInfo;
import com.drarorex.core.basead.params.AdShowParams;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.AdSource;
import com.drarorex.core.common.entity.DataInfo;

public interface MixAdViewFactory {
    TYNativeAdInfo createNativeAdInfo(Context context, String placementId, AdSource adSource, TYNativeAdCustomRender render);

    void showAd(Activity activity, AdShowParams adShowParams, RenderRequest request);

    MixAdView createAdView(RenderRequest request);

    class RenderRequest {
        private final Context context;
        private final String appId;
        private final AdConfig adConfig;
        private final DataInfo dataInfo;
        private final TYNativeAdInfo nativeAdInfo;
        private final MixAdEventListener eventListener;
        private final int serverLoadFailedNum;
        private final boolean dontCountDown;
        private View mediationView;

        public RenderRequest(Context context, String appId, AdConfig adConfig, DataInfo dataInfo, TYNativeAdInfo nativeAdInfo,
                             MixAdEventListener eventListener, int serverLoadFailedNum, boolean dontCountDown) {
            this.context = context;
            this.appId = appId;
            this.adConfig = adConfig;
            this.dataInfo = dataInfo;
            this.nativeAdInfo = nativeAdInfo;
            this.eventListener = eventListener;
            this.serverLoadFailedNum = serverLoadFailedNum;
            this.dontCountDown = dontCountDown;
        }

        public Context getContext() {
            return context;
        }

        public String getAppId() {
            return appId;
        }

        public AdConfig getAdConfig() {
            return adConfig;
        }

        public DataInfo getDataInfo() {
            return dataInfo;
        }

        public TYNativeAdInfo getNativeAdInfo() {
            return nativeAdInfo;
        }

        public MixAdEventListener getEventListener() {
            return eventListener;
        }

        public int getServerLoadFailedNum() {
            return serverLoadFailedNum;
        }

        public boolean isDontCountDown() {
            return dontCountDown;
        }

        public View getMediationView() {
            return mediationView;
        }

        public void setMediationView(View mediationView) {
            this.mediationView = mediationView;
        }
    }
}
