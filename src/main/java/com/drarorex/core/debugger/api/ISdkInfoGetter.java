/*
 * Callback contract through which an implementer is handed a DebuggerSdkInfo value.
 */
package com.drarorex.core.debugger.api;

public interface ISdkInfoGetter {
    void onSdkInfoCallback(DebuggerSdkInfo debuggerSdkInfo);
}
