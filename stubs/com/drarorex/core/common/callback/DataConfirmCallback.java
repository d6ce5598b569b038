// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the answer of a data confirmation dialog.
package com.drarorex.core.common.callback;

public interface DataConfirmCallback {
}
