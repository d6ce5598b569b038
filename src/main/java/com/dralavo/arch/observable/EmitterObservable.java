/*
 * Adapts an EmitterSource, which can push many items and then an error or completion, into an
 * RxJava Observable. Each subscription builds an EmitterObserver and hands it to the downstream as
 * its Disposable. Unless that disposes it, the observer then goes to subscribe2 as the emitter.
 * Items pass while the observer is neither disposed nor done, and the first onError or onComplete
 * sets done so later events are dropped.
 */
package com.dralavo.arch.observable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

public class EmitterObservable<T> extends Observable<T> {

    public final EmitterSource<T> source;

    public EmitterObservable(EmitterSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        final EmitterObserver parent = new EmitterObserver(source, observer);
        observer.onSubscribe(parent);

        if (!parent.isDisposed()) {
            source.subscribe2(parent);
        }
    }

    public static final class EmitterObserver<T>
            implements Disposable, EmitterSource.Emitter<T> {

        public final EmitterSource<?> source;

        public final Observer<? super T> observer;

        public volatile boolean disposed = false;

        public volatile boolean done = false;

        public EmitterObserver(EmitterSource<?> source, Observer<? super T> observer) {
            this.source = source;
            this.observer = observer;
        }

        @Override
        public void onNext(T data) {
            if (disposed || done) {
                return;
            }
            try {
                // onNext leaves done unset, so any number of items can pass before a terminal
                // event.
                observer.onNext(data);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // A throw from the downstream onNext becomes an onError, except after a terminal
                // event, when it goes to the global handler, or after dispose, when it is dropped.
                if (done) {
                    RxJavaPlugins.onError(e);
                    return;
                }

                if (disposed) {
                    return;
                }

                try {
                    observer.onError(e);
                } catch (Throwable innerException) {
                    Exceptions.throwIfFatal(innerException);
                    RxJavaPlugins.onError(new CompositeException(e, innerException));
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            if (disposed || done) {
                return;
            }

            try {
                // done is set before forwarding, so an event the downstream triggers from within
                // onError is ignored.
                done = true;
                observer.onError(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(new CompositeException(e, ex));
            }
        }

        @Override
        public void onComplete() {
            if (disposed || done) {
                return;
            }

            try {
                done = true;
                observer.onComplete();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // After completion an onError can no longer be sent, so a throw from onComplete
                // goes to the global RxJava handler.
                RxJavaPlugins.onError(e);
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
