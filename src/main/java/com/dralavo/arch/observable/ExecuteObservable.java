/*
 * Runs source.execute() once per subscription, directly inside subscribeActual, and emits its
 * return value followed by completion unless the subscription is disposed in between. source is a
 * public field that no constructor sets, so it has to be assigned before subscribing. A failure
 * from execute reaches the downstream as onError unless it is disposed.
 */
package com.dralavo.arch.observable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

/**
 * 执行一次就结束
 */
final class ExecuteObservable<T> extends Observable<T> {

    public AdInfoMapper<T> source;

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        final ExecuteDisposable parent = new ExecuteDisposable(source);
        observer.onSubscribe(parent);

        if (parent.isDisposed()) {
            return;
        }

        // Marks that onComplete was reached, so a throw from the downstream onComplete goes to the
        // global handler instead of a second terminal event.
        boolean complete = false;
        try {
            T data = source.execute();

            if (!parent.isDisposed()) {
                observer.onNext(data);
            }

            if (!parent.isDisposed()) {
                complete = true;
                observer.onComplete();
            }
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            if (complete) {
                RxJavaPlugins.onError(e);
            } else if (!parent.isDisposed()) {
                try {
                    observer.onError(e);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(new CompositeException(e, ex));
                }
            }
        }
    }

    public static final class ExecuteDisposable implements Disposable {

        public final AdInfoMapper<?> source;

        public volatile boolean disposed;

        public ExecuteDisposable(AdInfoMapper<?> source) {
            this.source = source;
        }

        @Override
        public void dispose() {
            disposed = true;
            // After dispose, the isDisposed checks in subscribeActual drop any value that execute
            // still returns.
            source.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

}
