/*
 * Adapts a CancellableSource, which reports one result or one failure through a callback, into an
 * RxJava Observable. Each subscription creates a CallbackObserver, which is first given to the
 * downstream as its Disposable and then to the source as its callback. A success becomes onNext
 * then onComplete, and a failure becomes onError. Dispose sets the disposed flag and calls the
 * source's cancel.
 */
package com.dralavo.arch.observable;

import androidx.annotation.NonNull;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

final class CallbackObservable<T> extends Observable<T> {

    public final CancellableSource<T> source;

    public CallbackObservable(CancellableSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        CallbackObserver parent = new CallbackObserver(source, observer);
        // onSubscribe runs before the source starts, so a downstream that disposes inside it stops
        // the source from being subscribed at all.
        observer.onSubscribe(parent);

        if (!parent.isDisposed()) {
            source.subscribe(parent);
        }
    }

    public final static class CallbackObserver<T>
            implements Disposable, CancellableSource.ResultCallback<T> {

        public final CancellableSource<?> source;

        public final Observer<? super T> observer;

        public volatile boolean disposed;

        /**
         * Set before the first event is forwarded, so only the first onSuccess or onFailure takes
         * effect and any later call returns early.
         */
        public boolean done = false;

        public CallbackObserver(CancellableSource<?> source, Observer<? super T> observer) {
            this.source = source;
            this.observer = observer;
        }

        @Override
        public void onFailure(@NonNull Throwable e) {
            if (disposed || done) {
                return;
            }

            try {
                done = true;
                observer.onError(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(new CompositeException(e, ex));
            }
        }

        @Override
        public void onSuccess(@NonNull T data) {
            if (disposed || done) {
                return;
            }
            try {
                done = true;
                observer.onNext(data);


                // A dispose made from inside onNext suppresses onComplete.
                if (disposed) {
                    return;
                }

                observer.onComplete();
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                // done is already true here, so a throw from the downstream onNext or onComplete
                // goes to the global RxJava error handler.
                if (done) {
                    RxJavaPlugins.onError(t);
                    return;
                }
                if (disposed) {
                    return;
                }

                try {
                    observer.onError(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(new CompositeException(t, e));
                }
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            source.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

    }
}
