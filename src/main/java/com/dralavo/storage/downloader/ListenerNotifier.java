/*
 * Static hooks with empty bodies: calling either does nothing, and every argument is ignored.
 */
package com.dralavo.storage.downloader;

import io.reactivex.disposables.Disposable;

public final class ListenerNotifier {

    // No-op hook.
    public static void notifySubscribed(DownloadListener listener, Object tag, Disposable disposable) {
    }

    // No-op hook.
    public static void notifyStart(DownloadListener listener, Object tag, Object body) {
    }
}
