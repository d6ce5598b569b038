// Stand-in for the ad SDK's internal BaseATActivity: the page that shows a mixed ad. It takes back
// the render request that was kept under the placement id and shows the view made for it.
package com.drarorex.basead.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarorex.basead.mixad.MixAdManager;
import com.drarorex.core.basead.params.AdShowParams;
import com.drarorex.core.common.mix.nativead.render.MixAdView;
import com.drarorex.core.common.mix.nativead.render.MixAdViewFactory;

public class BaseATActivity extends Activity {
    private static final String EXTRA_SHOW_PARAMS = "show_params";

    public static void start(Context context, AdShowParams params) {
        Intent intent = new Intent(context, BaseATActivity.class);
        intent.putExtra(EXTRA_SHOW_PARAMS, params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdShowParams params = (AdShowParams) getIntent().getSerializableExtra(EXTRA_SHOW_PARAMS);
        MixAdManager manager = MixAdManager.getInstance();
        MixAdViewFactory.RenderRequest request = params == null ? null : manager.removeLoadCallback(params.placementId);
        MixAdView adView = request == null ? null : manager.getAdapterFactory().createAdView(request);
        if (adView instanceof View) {
            setContentView((View) adView);
        } else {
            finish();
        }
    }
}
