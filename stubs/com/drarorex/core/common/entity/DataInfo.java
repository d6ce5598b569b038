// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the data of one offer.
package com.drarorex.core.common.entity;

public class DataInfo {
}
