/*
 * Base for an ObservableOnSubscribe whose subclasses write emit against a SafeObserver instead of
 * the raw ObservableEmitter. subscribe is final, so every subscription wraps its emitter before
 * emit runs. The wrapper forwards events to the emitter. It drops them once the downstream is
 * disposed or after the first onError or onComplete, which sets done.
 */
package com.dralavo.arch.observable;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;

/**
 * Observable 生成类
 */
public abstract class GeneratorObservable<T> implements ObservableOnSubscribe<T> {

    @Override
    public final void subscribe(ObservableEmitter<T> source) throws Exception {
        // A new wrapper is built per subscription, so the done flag is never shared between
        // subscribers.
        emit(new SafeObserver<T>(source));
    }

    public abstract void emit(SafeObserver<T> safeObserver) throws Exception;

    /**
     * 已结束或已 dispose 后不再向下游发送事件
     */
    public final class SafeObserver<T> implements ObservableEmitter<T> {
        public ObservableEmitter<T> downstream;
        public volatile boolean done = false;

        public SafeObserver(ObservableEmitter<T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public boolean isDisposed() {
            return downstream.isDisposed();
        }

        @Override
        public void onNext(T t) {
            if (isDisposed() || done) {
                return;
            }
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            if (isDisposed() || done) {
                return;
            }
            done = true;
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (isDisposed() || done) {
                return;
            }
            done = true;
            downstream.onComplete();
        }

        @Override
        public void setDisposable(Disposable d) {
            downstream.setDisposable(d);
        }

        @Override
        public void setCancellable(Cancellable c) {
            downstream.setCancellable(c);
        }

        @Override
        public ObservableEmitter<T> serialize() {
            // Returns this wrapper unchanged, so no cross-thread serialization is added and emit
            // must not call it from several threads at once.
            return this;
        }

        @Override
        public boolean tryOnError(Throwable e) {
            // Returns false without delivering when the downstream is disposed or already
            // terminated, leaving the caller to handle the error.
            if (isDisposed() || done) {
                return false;
            }
            onError(e);
            return true;
        }

    }
}
