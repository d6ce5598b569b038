/*
 * Offers a transformer that subscribes upstream on the IO scheduler and delivers emissions on the
 * Android main thread.
 */
package com.dralavo.storage.downloader.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformers {

    /**
     * 切换线程到主线程
     */
    public static <T> ObservableTransformer<T, T> applyIoToMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn picks where the upstream work starts and observeOn moves downstream
                // emissions, so swapping these two calls changes nothing.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
