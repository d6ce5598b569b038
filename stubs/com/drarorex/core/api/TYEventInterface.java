// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the event channel of an adapter.
package com.drarorex.core.api;

public interface TYEventInterface {
}
