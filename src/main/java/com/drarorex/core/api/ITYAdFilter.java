/*
 * Decides whether an ad is filtered, given its third-party materials.
 */
package com.drarorex.core.api;

public interface ITYAdFilter {
    boolean isAdFilter(TYAdInfo adInfo, ITYThirdPartyMaterial materials);
}
