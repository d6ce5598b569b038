// Stand-in for the push SDK's register type (not served).
package com.yy.pushsvc.newregist;

public enum RegisterType {
    MID_PLATFORM, BIZ_PLATFORM, MID_BIZ_PLATFORM
}
