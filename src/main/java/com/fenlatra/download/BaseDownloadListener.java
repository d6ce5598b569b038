/*
 * DownloadListener that passes success and subscription events to ListenerNotifier, with itself as
 * the listener and the same tag, and leaves the error and progress callbacks empty.
 */
package com.fenlatra.download;

import com.dralavo.storage.downloader.DownloadListener;
import com.dralavo.storage.downloader.ListenerNotifier;

import io.reactivex.disposables.Disposable;

public class BaseDownloadListener<T> implements DownloadListener<T> {
    @Override
    public void onSuccess(Object tag, T result) {
        ListenerNotifier.notifyStart(this, tag, result);
    }

    @Override
    public void onError(Object tag, T error) {

    }

    @Override
    public void onProgress(Object tag, T progress) {

    }

    @Override
    public void onSubscribe(Object tag, Disposable d) {
        ListenerNotifier.notifySubscribed(this, tag, d);
    }
}
