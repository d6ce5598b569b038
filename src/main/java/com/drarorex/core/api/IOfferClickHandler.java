/*
 * Serializable abstract handler with one method, which starts data fetching for an offer and
 * returns a boolean to the caller.
 */
package com.drarorex.core.api;

import android.content.Context;

import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.DataInfo;

import java.io.Serializable;

public abstract class IOfferClickHandler implements Serializable {
    public abstract boolean startDataFetchApp(Context context, DataInfo dataInfo, AdConfig config,
                                       String str);
}
