// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a network adapter.
package com.drarorex.core.api;

public abstract class TYBaseAdAdapter {
}
