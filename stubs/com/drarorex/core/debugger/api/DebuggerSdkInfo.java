// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): SDK info for the debugger.
package com.drarorex.core.debugger.api;

public class DebuggerSdkInfo {
}
