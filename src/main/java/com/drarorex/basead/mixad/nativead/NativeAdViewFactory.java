/*
 * Implements the mix-ad view factory: it wraps an ad source in a NativeAdInfoImpl, starts the
 * display activity for an ad, and builds the view that displays it. showAd registers a listener
 * with AdEventManager under the placement id and parks the render request in MixAdManager. It then
 * optionally attaches a custom mediation view and starts BaseATActivity. createAdView picks either
 * a self-rendered view that wraps a custom mediation view, or a full-screen, half-screen, splash
 * or banner view chosen by ad format and present type. Events from AdEventManager, the ad network
 * and the splash and banner views are relayed to the request's MixAdEventListener, and each relay
 * skips a null listener.
 */
package com.drarorex.basead.mixad.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drarorex.basead.error.ErrorInfo;
import com.drarorex.basead.event.AdEventInfo;
import com.drarorex.basead.event.AdEventManager;
import com.drarorex.basead.event.SimpleAdEventListener;
import com.drarorex.basead.mixad.MixAdManager;
import com.drarorex.basead.mixad.shake.MixShakeViewProvider;
import com.drarorex.basead.ui.BaseATActivity;
import com.drarorex.basead.ui.ThirdPartyBannerATView;
import com.drarorex.basead.ui.ThirdPartyFullScreenATView;
import com.drarorex.basead.ui.ThirdPartyHalfScreenATView;
import com.drarorex.basead.ui.ThirdPartySelfRenderScreenATView;
import com.drarorex.basead.ui.ThirdPartySplashATView;
import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.TYNativeAdCustomRender;
import com.drarorex.core.api.TYNativeAdInfo;
import com.drarorex.core.api.TYNetworkConfirmInfo;
import com.drarorex.core.basead.params.AdShowParams;
import com.drarorex.core.common.base.AdInfoHelper;
import com.drarorex.core.common.base.BaseNativeEventListener;
import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.AdSource;
import com.drarorex.core.common.entity.AdapterSetting;
import com.drarorex.core.common.entity.DataInfo;
import com.drarorex.core.common.entity.setting.CustomRenderSetting;
import com.drarorex.core.common.mix.ShakeView;
import com.drarorex.core.common.mix.nativead.ClickAreaEventListener;
import com.drarorex.core.common.mix.nativead.render.AdInfoMapper;
import com.drarorex.core.common.mix.nativead.render.MixAdEventListener;
import com.drarorex.core.common.mix.nativead.render.MixAdView;
import com.drarorex.core.common.mix.nativead.render.MixAdViewFactory;
import com.drarorex.core.common.util.ResourceUtils;

public class NativeAdViewFactory implements MixAdViewFactory {

    private final static String TAG = "b";

    @Override
    public final TYNativeAdInfo createNativeAdInfo(Context context, String str, AdSource adSource,
                            TYNativeAdCustomRender render) {
        // Wires a VideoAdController over the same base ad, which is null when adSource is null,
        // and attaches the given renderer; the shake-view provider is attached later, in
        // createAdView.
        NativeAdInfoImpl adInfoImpl = new NativeAdInfoImpl(context, str, adSource);
        adInfoImpl.setAdController(new VideoAdController(adInfoImpl.getBaseAd()));
        adInfoImpl.setCustomRender(render);
        return adInfoImpl;
    }

    @Override
    public final void showAd(Activity activity, AdShowParams adShowParams, MixAdViewFactory.RenderRequest adConfirmSetting) {
        // Returns silently on a null activity or request; adShowParams is dereferenced without a
        // check, so callers must pass one.
        if (activity == null || adConfirmSetting == null) {
            return;
        }

        final String placementId = adShowParams.placementId;
        final MixAdEventListener callback = adConfirmSetting.getEventListener();

        // Registered before the activity starts so that events raised once the ad shows can be
        // relayed; every relay below skips a null callback.
        AdEventManager.getInstance().addListener(placementId, new AdEventManager.EventListener() {
            @Override
            public void onVideoEnd() {
                if (callback != null) {
                    callback.onVideoEnd();
                }
            }

            @Override
            public void onDeeplinkCallback(boolean isDp) {
                if (callback != null) {
                    callback.onDeeplinkCallback(isDp);
                }
            }

            @Override
            public void onVideoStart() {
                if (callback != null) {
                    callback.onVideoStart();
                }
            }

            @Override
            public void onAdClick(AdEventInfo imageEntity) {
                // The click area is copied onto the listener before onAdClick fires, so a listener
                // that reads it inside onAdClick sees this click.
                if (callback instanceof ClickAreaEventListener && imageEntity != null) {
                    ((ClickAreaEventListener) callback).setClickArea(imageEntity.clickArea);
                }

                if (callback != null) {
                    callback.onAdClick(null);
                }
            }

            @Override
            public void onAdShow(AdEventInfo imageEntity) {
                if (callback != null) {
                    callback.onAdImpression();
                }
            }

            // Reward events are not relayed to the mix listener.
            @Override
            public void onReward() {
            }

            @Override
            public void onAdClosed() {
                // Unregisters before notifying, so this placement's listener entry is already gone
                // when onAdClose runs.
                AdEventManager.getInstance().removeListener(placementId);
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onShowFailed(ErrorInfo errorInfo) {
                // A missing error object is reported as an empty code and an empty description
                // rather than as nulls.
                if (callback != null) {
                    if (errorInfo != null) {
                        callback.onShowFailed(errorInfo.getCode(), errorInfo.getDesc());
                    } else {
                        callback.onShowFailed("", "");
                    }
                }
            }
        });
        // Stored by placement id; storing again for the same placement replaces the previous
        // request.
        MixAdManager.getInstance().putLoadCallback(placementId, adConfirmSetting);

        // Attach the custom-rendered mediation view when one can be created
        boolean needJumpToShowAd = false;
        // getAdConfig must return non-null here. A mediation view is only sought when the adapter
        // setting is a CustomRenderSetting with the skip button hidden, and the native info is an
        // AdInfoMapper that has a renderer.
        AdapterSetting adapterSettingBean = adConfirmSetting.getAdConfig().adapterSetting;
        if (adapterSettingBean instanceof CustomRenderSetting) {
            CustomRenderSetting customRenderAdSettingBean = (CustomRenderSetting) adapterSettingBean;

            if (customRenderAdSettingBean.isShowSkipBtn() == false) {
                TYNativeAdInfo nativeAd = adConfirmSetting.getNativeAdInfo();

                if (nativeAd instanceof AdInfoMapper) {
                    AdInfoMapper nativeAdInfoImpl = (AdInfoMapper) nativeAd;

                    View nativeView = null;
                    BaseAd baseAd = nativeAdInfoImpl.getBaseAd();
                    TYNativeAdCustomRender customRender = nativeAdInfoImpl.getCustomRender();
                    if (customRender != null) {
                        nativeView = customRender.getMediationViewFromNativeAd(nativeAd, AdInfoHelper.getAdInfo(baseAd, nativeAdInfoImpl.getAdapter()));
                    }

                    // The view is remembered on the request so that createAdView can reuse it
                    // instead of asking the renderer again; the show params are then flagged to
                    // use it.
                    if (nativeView != null) {
                        adConfirmSetting.setMediationView(nativeView);
                        needJumpToShowAd = true;
                    }
                }

            }
        }

        if (needJumpToShowAd) {
            adShowParams.useMediationView = true;
        }

        // Runs in every case that passes the null checks, with or without a mediation view.
        BaseATActivity.start(activity, adShowParams);
    }

    @Override
    public final MixAdView createAdView(MixAdViewFactory.RenderRequest adConfirmSetting) {

        // Any Throwable thrown while building, including a failed cast of the native info, ends in
        // the null return at the bottom.
        try {
            AdConfig adConfigBean = adConfirmSetting.getAdConfig();
            DataInfo placementBean = adConfirmSetting.getDataInfo();
            Context context = adConfirmSetting.getContext();
            int serverLoadFailedNum = adConfirmSetting.getServerLoadFailedNum();
            String appId = adConfirmSetting.getAppId();
            // Without a context, an ad config or placement data, no view can be built.
            if (context == null || adConfigBean == null || placementBean == null) {
                return null;
            }

            // Defaults used when the adapter setting is not a CustomRenderSetting: the skip button
            // is shown, which rules out the self-rendered path; banner present type 2 means no
            // shake view; native present type 1 means full screen.
            boolean showSkipBtn = true;
            int bannerPresentType = 2;

            int nativePresentType = 1;
            AdapterSetting adapterSettingBean = adConfigBean.adapterSetting;
            CustomRenderSetting customRenderAdSettingBean = null;
            if (adapterSettingBean instanceof CustomRenderSetting) {
                customRenderAdSettingBean = (CustomRenderSetting) adapterSettingBean;
                showSkipBtn = customRenderAdSettingBean.isShowSkipBtn();
                nativePresentType = customRenderAdSettingBean.getNativePresentType();
                bannerPresentType = customRenderAdSettingBean.getBannerPresentType();
            }

            int adFormat = adConfigBean.adFormat;


            // The native info must be an AdInfoMapper, as NativeAdInfoImpl is; its base ad can
            // still be null.
            AdInfoMapper nativeAd = (AdInfoMapper) adConfirmSetting.getNativeAdInfo();

            BaseAd baseAd = nativeAd.getBaseAd();
            // The provider is attached to the native info as well, so the info's getShakeView can
            // fall back to it later.
            MixShakeViewProvider shakeViewProvider = new MixShakeViewProvider(context, baseAd, customRenderAdSettingBean);
            nativeAd.setShakeViewProvider(shakeViewProvider);

            TYNativeAdCustomRender nativeAdRender = nativeAd.getCustomRender();
            // Self-rendered path, taken only with a renderer and the skip button hidden; when no
            // mediation view results, control falls through to the format-based views.
            if (nativeAdRender != null && showSkipBtn == false) {

                View mediationView = adConfirmSetting.getMediationView();

                // Reuses the view that showAd stored on the request, and asks the renderer only
                // when none was stored.
                if (mediationView == null) {
                    mediationView = nativeAdRender.getMediationViewFromNativeAd(nativeAd, AdInfoHelper.getAdInfo(baseAd, nativeAd.getAdapter()));
                }

                if (mediationView != null) {
                    // May be null if prepare was never called on the native info; it is passed to
                    // the view as is.
                    TYNativeAdInfo.AdPrepareInfo prepareInfo = nativeAd.getPrepareInfo();

                    MixAdView t =
                            new ThirdPartySelfRenderScreenATView(
                                    context,
                                    adConfigBean,
                                    placementBean,
                                    appId,
                                    adFormat,
                                    serverLoadFailedNum,
                                    baseAd,
                                    mediationView,
                                    prepareInfo
                            );
                    // Only formats 2 and 4 get the event listener and the init call here; other
                    // formats return the view as constructed.
                    if (String.valueOf(adFormat).equals("2")
                            || String.valueOf(adFormat).equals("4")) {
                        ((ThirdPartySelfRenderScreenATView) t).setMixNativeAdEventListener(adConfirmSetting.getEventListener());
                        ((ThirdPartySelfRenderScreenATView) t).init();
                    }


                    return t;

                }

            }


            String adForamtStr = String.valueOf(adFormat);

            // Stays null unless the banner present type is 1; the full-screen and half-screen
            // views receive it either way.
            ShakeView adSource = null;
            // Shake view sized by ad format when the banner present type is 1
            if (bannerPresentType == 1) {
                // Example: format 2 gives 50dp and formats 3 and 4 give 100dp, each converted to
                // pixels, while any other format keeps 0. The same value is passed as both size
                // and start, with no listener.
                int bannerSize = 0;
                switch (adForamtStr) {
                    case "2":
                        bannerSize = ResourceUtils.dip2px(context, 50.0F);
                        break;
                    case "4":
                    case "3":
                        bannerSize = ResourceUtils.dip2px(context, 100.0F);
                        break;
                }


                adSource = shakeViewProvider.createShakeView(bannerSize, bannerSize, null);

            }


            String adFormatStr = String.valueOf(adFormat);
            // Format 3 picks full screen when the native present type is 1 and half screen
            // otherwise, so present type 2 yields the half-screen view. Format 4 builds a splash,
            // format 2 a banner, and any other format returns null.
            switch (adFormatStr) {
                case "3":
                    if (nativePresentType == 1) {
                        return new ThirdPartyFullScreenATView(context, adConfigBean, placementBean, appId, adFormat, serverLoadFailedNum, baseAd, adSource);
                    }
                    return new ThirdPartyHalfScreenATView(context, adConfigBean, placementBean, appId, adFormat, serverLoadFailedNum, baseAd, adSource);
                case "4":
                    final MixAdEventListener callback = adConfirmSetting.getEventListener();
                    // The network listener is set on the base ad before the splash view is
                    // created; it forwards clicks, impressions, deeplink results and download
                    // confirmations.
                    baseAd.setNativeEventListener(new BaseNativeEventListener() {
                        @Override
                        public void onAdClicked(View view) {
                            if (callback != null) {
                                callback.onAdClick(null);
                            }
                        }

                        @Override
                        public void onAdImpressed() {
                            if (callback != null) {
                                callback.onAdImpression();
                            }
                        }

                        @Override
                        public void onDeeplinkCallback(boolean isSuccess) {
                            if (callback != null) {
                                callback.onDeeplinkCallback(isSuccess);
                            }
                        }

                        @Override
                        public void onDownloadConfirmCallback(Context confirmContext, View view, TYNetworkConfirmInfo networkConfirmInfo) {
                            if (callback != null) {
                                callback.onDownloadConfirm(confirmContext, networkConfirmInfo);
                            }
                        }
                    });
                    // The splash view's own listener relays only close and show-failure events,
                    // and a null error becomes empty strings, as in showAd.
                    ThirdPartySplashATView splashView = new ThirdPartySplashATView(context, adConfigBean, placementBean, new SimpleAdEventListener() {
                        @Override
                        public void onAdClosed() {
                            if (callback != null) {
                                callback.onAdClose();
                            }
                        }

                        @Override
                        public void onShowFailed(ErrorInfo errorInfo) {
                            if (callback != null) {
                                if (errorInfo != null) {
                                    callback.onShowFailed(errorInfo.getCode(), errorInfo.getDesc());
                                    return;
                                }
                                callback.onShowFailed("", "");
                            }
                        }
                    }, "", baseAd);
                    // Countdown suppression is copied from the request onto the splash view.
                    splashView.setDontCountDown(adConfirmSetting.isDontCountDown());
                    return splashView;
                case "2":
                    return createBannerView(adConfirmSetting, baseAd, context, adConfigBean, placementBean);
            }

            return null;
        } catch (Throwable e) {
            e.getMessage();
        }

        return null;
    }

    /**
     * Maps the format string to pixels in the same way as the shake-view sizing: 50dp for 2, 100dp
     * for 3 and 4, and 0 for anything else.
     */
    private static int getBannerHeight(Context context, String adFormatStr) {
        int bannerHeight = 0;
        switch (adFormatStr) {
            case "2":
                bannerHeight = ResourceUtils.dip2px(context, 50.0F);
                break;
            case "3":
            case "4":
                bannerHeight = ResourceUtils.dip2px(context, 100.0F);
                break;
        }
        return bannerHeight;
    }

    private MixAdView createBannerView(MixAdViewFactory.RenderRequest adConfirmSetting,
                                                            final BaseAd nativeAd,
                                                            final Context context,
                                                            final AdConfig adConfigBean,
                                                            final DataInfo placementBean) {
        final MixAdEventListener callback = adConfirmSetting.getEventListener();
        // Held in a final local so that the click relay below can read the banner's last clicked
        // area at click time.
        final ThirdPartyBannerATView bannerView = new ThirdPartyBannerATView(
                context,
                nativeAd,
                adConfigBean,
                placementBean,
                new SimpleAdEventListener() {
                    @Override
                    public void onAdClosed() {
                        if (callback != null) {
                            callback.onAdClose();
                        }
                    }
                });

        // Set on the base ad after the banner is built; the banner's own listener relays only the
        // close event.
        nativeAd.setNativeEventListener(new BaseNativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (callback != null) {
                    callback.onAdImpression();
                }
            }

            @Override
            public void onAdClicked(View view) {
                if (callback != null) {
                    // The click area comes from the banner view and is set before onAdClick, so
                    // the listener can read it during that call.
                    if (callback instanceof ClickAreaEventListener) {
                        ((ClickAreaEventListener) callback).setClickArea(bannerView.getClickedArea());
                    }

                    callback.onAdClick(null);
                }
            }

            @Override
            public void onDeeplinkCallback(boolean isSuccess) {
                if (callback != null) {
                    callback.onDeeplinkCallback(isSuccess);
                }
            }

            @Override
            public void onDownloadConfirmCallback(Context confirmContext, View view, TYNetworkConfirmInfo networkConfirmInfo) {
                if (callback != null) {
                    callback.onDownloadConfirm(confirmContext, networkConfirmInfo);
                }
            }
        });

        return bannerView;
    }
}
