/*
 * Contract for a cancellable multi-event source: subscribe2 receives an Emitter for items and one
 * terminal event, and cancel is invoked on dispose.
 */
package com.dralavo.arch.observable;

import androidx.annotation.NonNull;

/**
 * 获取数据，可取消
 */
public interface EmitterSource<T> {

    /**
     * 调用一次可能调用多次 onNext/onError/onComplete
     */
    void subscribe2(Emitter<T> emitter);

    /**
     * 取消，之后不再触发 {@link Emitter}，在 dispose 时调用
     */
    void cancel();

    interface Emitter<T> {

        void onNext(@NonNull T data);

        void onError(@NonNull Throwable throwable);

        void onComplete();

    }
}
