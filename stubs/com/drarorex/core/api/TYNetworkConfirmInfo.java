// Stand-in for the ad SDK: download confirmation info (never produced by the placeholder network).
package com.drarorex.core.api;

public class TYNetworkConfirmInfo {
}
