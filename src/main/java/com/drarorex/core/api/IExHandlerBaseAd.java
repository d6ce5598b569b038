/*
 * Lets an ad keep data-fetch listeners, each of which gets status changes as strings and exposes a
 * DataInfo, and lets the ad take DataInfo updates and destroy notices.
 */
package com.drarorex.core.api;

import android.content.Context;

import com.drarorex.core.common.entity.DataInfo;

public interface IExHandlerBaseAd {
    void addDataFetchListener(DataFetchListener listener);

    void updateOfferInfoWithDataInfo(DataInfo dataInfo);

    void removeDataFetchListener(DataFetchListener listener);

    void onAdxAdDestroy(Context context);

    interface DataFetchListener {
         void onStatusChanged(String str);

         DataInfo getBaseAdContent();
    }
}
