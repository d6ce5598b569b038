/*
 * Keeps one Disposable through setDisposable; onNext and onComplete do nothing here and are what
 * NextConsumer and CompleteConsumer call.
 */
package com.dralavo.storage.downloader.util;

import io.reactivex.disposables.Disposable;

/**
 * Disposable持有辅助类
 */
public class DisposableHolder<T> {

    public Disposable disposable;

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void onNext() {

    }

    public void onComplete() {

    }

}
