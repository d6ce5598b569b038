/*
 * Per-ad state holder that the view factory fills in and later reads back. The constructor takes
 * the ad and its adapter from the ad source. Setters attach a video controller, a custom renderer,
 * a shake-view provider and prepare info, and the getters hand these back unchanged. When the
 * source is null, the ad and adapter stay null, getAdMaterial returns null, and getShakeView can
 * only use the provider.
 */
package com.drarorex.basead.mixad.nativead;

import android.content.Context;
import android.view.View;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.ITYThirdPartyMaterial;
import com.drarorex.core.api.TYBaseAdAdapter;
import com.drarorex.core.api.TYNativeAdInfo;
import com.drarorex.core.api.TYShakeViewListener;
import com.drarorex.core.common.entity.AdSource;
import com.drarorex.core.common.mix.ShakeViewProvider;
import com.drarorex.core.common.mix.nativead.render.AdInfoMapper;

public final class NativeAdInfoImpl implements AdInfoMapper {

    private BaseAd baseAd;
    private TYBaseAdAdapter baseAdAdapter;
    private com.drarorex.core.api.TYNativeAdCustomRender customRender;
    private TYNativeAdInfo.AdController adController;
    private Context context;

    private ITYThirdPartyMaterial material;

    private String placementId;
    private TYNativeAdInfo.AdPrepareInfo prepareInfo;
    private ShakeViewProvider shakeViewProvider;


    /**
     * str is kept as the placement id; a null adSource leaves baseAd and baseAdAdapter null, and
     * the getters return them as null.
     */
    public NativeAdInfoImpl(Context context, String str, AdSource adSource) {
        this.context = context;
        placementId = str;
        if (adSource != null) {
            baseAd = adSource.getBaseAd();
            baseAdAdapter = adSource.getAdapter();
        }
    }


    @Override
    public final void setAdController(TYNativeAdInfo.AdController adController) {
        this.adController = adController;
    }

    @Override
    public final TYBaseAdAdapter getAdapter() {
        return baseAdAdapter;
    }

    @Override
    public final TYNativeAdInfo.AdPrepareInfo getPrepareInfo() {
        return prepareInfo;
    }

    @Override
    public final com.drarorex.core.api.TYNativeAdCustomRender getCustomRender() {
        return customRender;
    }

    @Override
    public final TYNativeAdInfo.AdController getAdController() {
        return adController;
    }

    /**
     * Builds the material wrapper on the first call and caches it, so repeated calls return the
     * same object; returns null while there is no base ad.
     */
    @Override
    public final ITYThirdPartyMaterial getAdMaterial() {
        if (baseAd == null) {
            return null;
        }
        if (material == null) {
            material = new DurationFormatter(baseAd, this);
        }
        return material;
    }

    /**
     * Only stores the info; the factory's createAdView reads it through getPrepareInfo when it
     * builds a self-rendered view.
     */
    @Override
    public final void prepare(TYNativeAdInfo.AdPrepareInfo prepareInfo) {
        this.prepareInfo = prepareInfo;
    }

    @Override
    public final BaseAd getBaseAd() {
        return baseAd;
    }

    @Override
    public final void setCustomRender(com.drarorex.core.api.TYNativeAdCustomRender customRender) {
        this.customRender = customRender;
    }

    /**
     * The factory's createAdView sets this before it builds any view, so the fallback in
     * getShakeView is empty until then.
     */
    @Override
    public final void setShakeViewProvider(ShakeViewProvider provider) {
        this.shakeViewProvider = provider;
    }

    @Override
    public final View getShakeView(int shakePendantSize, int shakeStart, TYShakeViewListener shakeListener) {
        // Prefer the network's own shake view, then fall back to the provider
        ITYThirdPartyMaterial adMaterial = baseAd;
        if (adMaterial != null) {
            View shakeView = adMaterial.getShakeView(shakePendantSize, shakeStart, shakeListener);
            if (shakeView != null) {
                return shakeView;
            }
        }

        if (shakeViewProvider != null) {
            Object obj = shakeViewProvider.createShakeView(shakePendantSize, shakeStart, shakeListener);
            // The provider returns a plain Object; anything that is not a View, including null,
            // leads to the null return below.
            if (obj instanceof View) {
                return (View) obj;
            }
        }
        return null;
    }


}
