package com.dralavo.storage.downloader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer that forwards download results to a listener and tracks the task's disposable.
 */
class DownloadObserver implements Observer<DownloadResult> {
    public DownloadListener listener;
    public Object tag;
    public DownloadManager manager;

    /**
     * Status 1 is success and 2 is failure; any other value is passed on as progress.
     */
    @Override
    public void onNext(DownloadResult downloadResult) {
        int status = downloadResult.status;
        // 1: success, 2: failed, otherwise still running
        if (status == 1) {
            if (listener != null) {
                listener.onSuccess(tag, downloadResult);
            }
        } else if (status == 2) {
            if (listener != null) {
                listener.onError(tag, downloadResult);
            }
        } else {
            if (listener != null) {
                listener.onProgress(tag, downloadResult);
            }
        }
    }

    /**
     * Both stream endings drop the task's disposable from the manager so the tag can be reused.
     */
    @Override
    public void onComplete() {
        manager.disposeTask(tag);
    }

    @Override
    public void onError(Throwable e) {
        manager.disposeTask(tag);
    }

    /**
     * The disposable is tracked before the listener sees it, so cancelling from inside onSubscribe
     * finds the task.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
        manager.trackDisposable(tag, disposable);
        if (listener != null) {
            listener.onSubscribe(tag, disposable);
        }
    }
}
