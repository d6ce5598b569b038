/*
 * Callback contract through which an implementer is handed a DebuggerDeviceInfo holding device
 * identifier strings.
 */
package com.drarorex.core.debugger.api;

public interface IDeviceInfoGetter {
    void onDeviceInfoCallback(DebuggerDeviceInfo debuggerDeviceInfo);
}
