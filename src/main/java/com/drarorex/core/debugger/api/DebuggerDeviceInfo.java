/*
 * Mutable bean that carries eight device identifier strings and is the value passed to
 * IDeviceInfoGetter.onDeviceInfoCallback. Callers fill it through the setters and read it back
 * through the matching getters. No field is validated or defaulted, so each getter returns null
 * until its setter has run.
 */
package com.drarorex.core.debugger.api;

public class DebuggerDeviceInfo {
    private String androidId;
    private String gaid;
    private String imei;
    private String mac;
    private String mcc;
    private String mnc;
    private String oaid;
    private String upId;

    public String getAndroidId() {
        return androidId;
    }

    public String getGaid() {
        return gaid;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getOaid() {
        return oaid;
    }

    public String getUpId() {
        return upId;
    }

    /**
     * Stores the argument as given, including null or empty, and a later call replaces the earlier
     * value; no other field changes.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }
}
