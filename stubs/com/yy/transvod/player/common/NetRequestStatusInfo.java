package com.yy.transvod.player.common;

/** Stand-in for the transvod player SDK's network request status. */
public class NetRequestStatusInfo {
    public String mUrl;
    public String mServerIp;
}
