/*
 * Static entry points that wrap a CancellableSource or an EmitterSource in this package's matching
 * Observable adapter.
 */
package com.dralavo.arch.observable;

import io.reactivex.Observable;

public final class ObservableFactory {

    public static <T> Observable<T> fromCallback(final CancellableSource<T> source) {
        return new CallbackObservable(source);
    }

    public static <T> Observable<T> fromEmitter(final EmitterSource<T> source) {
        return new EmitterObservable(source);
    }
}
