/*
 * Declares a class with only a constructor and no fields, so its instances carry no state.
 */
package com.dralavo.vod.manager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadRegistry {

    public DownloadRegistry() {
        // The created instances are not retained.
        new HashMap<>();
        new ConcurrentLinkedQueue<>();
        new Gson();
    }
}
