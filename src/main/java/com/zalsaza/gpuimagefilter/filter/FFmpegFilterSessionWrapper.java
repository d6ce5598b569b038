/*
 * Holds a FilterActionManager from the FilterManager singleton, made for a given session key or as
 * a new parameter, and forwards status queries and filter JSON to it.
 */
package com.zalsaza.gpuimagefilter.filter;

import com.zalsaza.toolbox.log.Logger;

public class FFmpegFilterSessionWrapper {
    private static final String TAG = "FFmpegFilterSessionWrapper";
    public FilterActionManager session;
    public FFmpegFilterSessionWrapper(int sessionKey) {
        session = FilterManager.getInstance().createParameterForId(sessionKey);
    }
    public FFmpegFilterSessionWrapper() {
        session = FilterManager.getInstance().newParameter();
    }
    public int getSessionStatus(){
        return session.getSessionStatus();
    }
    public void setFilterJson(String json) {
        Logger.info(TAG, "setFilterJson =" + json);
        session.setFilterJson(json,true);
    }
}
