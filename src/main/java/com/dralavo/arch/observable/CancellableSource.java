/*
 * Contract for a one-shot cancellable fetch: subscribe delivers its outcome through ResultCallback
 * as either onSuccess or onFailure.
 */
package com.dralavo.arch.observable;

import androidx.annotation.NonNull;

/**
 * 获取数据，可取消
 *
 * @param <T> 数据类型
 */
public interface CancellableSource<T> {

    /**
     * 只需要调用一次，从源头获取数据，并且结果以回调方式获得
     */
    void subscribe(ResultCallback<T> callback);

    /**
     * 取消获取结果，在 dispose 时调用
     */
    void cancel();

    interface ResultCallback<T> {

        void onFailure(@NonNull Throwable throwable);

        void onSuccess(@NonNull T data);

    }
}
