// Stand-in for the push SDK's init callback (not served).
package com.yy.pushsvc.bridge;

public interface IPushCallback {
    void onInitResult(boolean success);
}
