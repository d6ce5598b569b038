/*
 * Process-wide registry that lazily builds one shared view factory and one shared adapter. It also
 * keeps two callback tables keyed by string id: render requests, which showAd in the view factory
 * stores under the placement id, and show callbacks keyed by ready id. Entries stay in either
 * table until they are removed by id.
 */
package com.drarorex.basead.mixad;

import android.text.TextUtils;

import com.drarorex.basead.mixad.adapter.MixAdAdapterImpl;
import com.drarorex.basead.mixad.nativead.NativeAdViewFactory;
import com.drarorex.core.common.mix.adapter.api.MixAdAdapter;
import com.drarorex.core.common.mix.nativead.render.MixAdViewFactory;

import java.util.HashMap;
import java.util.Map;

public class MixAdManager {
    /**
     * Volatile so that the double-checked lock in getInstance hands a fully constructed instance
     * to threads that skip the synchronized block.
     */
    private static volatile MixAdManager instance;
    private MixAdViewFactory adapterFactory;
    private MixAdAdapter adapter;
    private final Map<String, MixAdViewFactory.RenderRequest> loadCallbacks = new HashMap<String, MixAdViewFactory.RenderRequest>(2);

    private final Map<String, MixAdAdapter.Callback> showCallbacks = new HashMap<String, MixAdAdapter.Callback>(2);

    private MixAdManager() {
    }

    public static MixAdManager getInstance() {
        if (instance == null) {
            synchronized (MixAdManager.class) {
                if (instance == null) {
                    instance = new MixAdManager();
                }
            }
        }
        return instance;
    }


    /**
     * Synchronized on the instance so that concurrent first calls create only one factory; every
     * later call returns that same object.
     */
    public final synchronized MixAdViewFactory getAdapterFactory() {
        if (adapterFactory == null) {
            adapterFactory = new NativeAdViewFactory();
        }
        return adapterFactory;
    }

    /**
     * Uses the same lazy, synchronized pattern as the factory getter, so one adapter instance is
     * shared by all callers.
     */
    public final synchronized MixAdAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MixAdAdapterImpl();
        }
        return adapter;
    }

    /**
     * Ignored when the callback is null or the id is null or empty; a second put under the same id
     * replaces the earlier request.
     */
    public final void putLoadCallback(String strategyId, MixAdViewFactory.RenderRequest callback) {
        if (callback == null || TextUtils.isEmpty(strategyId)) {
            return;
        }

        loadCallbacks.put(strategyId, callback);
    }

    /**
     * Returns the stored request and drops it; returns null when the id is empty or nothing was
     * stored under it.
     */
    public final MixAdViewFactory.RenderRequest removeLoadCallback(String strategyId) {
        if (!TextUtils.isEmpty(strategyId)) {
            return loadCallbacks.remove(strategyId);
        }

        return null;
    }


    public final MixAdAdapter.Callback removeShowCallback(String readyId) {
        if (!TextUtils.isEmpty(readyId)) {
            return showCallbacks.remove(readyId);
        }

        return null;
    }

    /**
     * Uses the same rules as putLoadCallback: a null callback or an empty id is ignored, and a
     * duplicate id overwrites the earlier entry.
     */
    public final void putShowCallback(String readyId, MixAdAdapter.Callback callback) {
        if (callback == null || TextUtils.isEmpty(readyId)) {
            return;
        }

        showCallbacks.put(readyId, callback);
    }
}
