package com.yy.hiidostatis.defs.controller;

import android.app.Activity;

import com.yy.hiidostatis.testui.FloatingService;

/**
 * Stand-in for the statistics SDK's debug link handling: a debug link turns on the floating debug
 * window, which then shows on the next resumed activity.
 */
public class DebugController {
    public static void handleDebugLink(String link, Activity activity) {
        FloatingService.INSTANCT.setDebug(true);
    }
}
