/*
 * Builds one OkHttpClient with 60-second connect, read and write timeouts. getInstance returns the
 * manager created when SingletonHolder is first initialized, so every caller of getInstance shares
 * that client.
 */
package com.dralavo.storage.downloader.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientManager {

    public OkHttpClient client;

    public OkHttpClientManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 各项超时均设为 60 秒
        client = builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpClientManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public OkHttpClient getClient() {
        return client;
    }


    public static class SingletonHolder {
        /**
         * JVM class initialization runs once and is thread-safe, so this instance is made once
         * without locking.
         */
        public final static OkHttpClientManager instance = new OkHttpClientManager();

        public static OkHttpClientManager getInstance() {
            return instance;
        }
    }

}
