// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): settings of a network adapter.
package com.drarorex.core.common.entity;

public class AdapterSetting {
}
