/*
 * Runs a batch of downloads as one stream. subscribe2 builds one observable per url/name pair
 * through DownloadFacade and reports each item's progress, success and error to the listener.
 * After each event it also pushes an interim BatchResult with code 0. Per-item fractions live in
 * progressMap and are averaged by updateProgress, and the overall progress only grows. The item
 * streams are merged with delayed errors and gathered into a list, so the batch ends with code 1
 * and that list, or with code 2, the collected lists and the error. cancel stops interim results
 * and disposes the merged subscription.
 */
package com.dralavo.storage.downloader.net;

import android.util.Pair;

import com.dralavo.arch.observable.EmitterSource;
import com.dralavo.storage.downloader.BatchResult;
import com.dralavo.storage.downloader.DownloadFacade;
import com.dralavo.storage.downloader.DownloadListener;
import com.dralavo.storage.downloader.DownloadResult;
import com.dralavo.storage.downloader.RequestException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 批量任务
 */
public class BatchDownloadTask implements EmitterSource<BatchResult> {

    /**
     * Filled from callbacks that run on the main thread and handed to every BatchResult built
     * below.
     */
    public List<DownloadResult> completedList = new ArrayList<>();
    public List<DownloadResult> failedList = new ArrayList<>();
    /**
     * Keyed by the url/name Pair, holding each item's fraction from 0 to 1; two items with equal
     * url and name share one entry.
     */
    public Map<Object, Float> progressMap = new ConcurrentHashMap<>();
    public Disposable disposable;
    public Emitter<BatchResult> emitter;
    /**
     * Highest overall fraction reported so far; Math.max below keeps it from going back.
     */
    public float progress = 0f;
    /**
     * Volatile because cancel may run on a different thread from the callbacks that read it.
     */
    public volatile boolean canceled = false;

    public final DownloadListener callback;
    public final List<String> urls;
    public final List<String> names;


    /**
     * urls and paths are read by the same index, so paths needs at least as many entries as urls.
     */
    public BatchDownloadTask(List<String> urls, List<String> paths, final DownloadListener callback) {
        this.urls = urls;
        this.names = paths;
        this.callback = callback;
    }

    public int getCount() {
        return urls != null ? urls.size() : 0;
    }


    @Override
    public void subscribe2(Emitter<BatchResult> emitter) {
        this.emitter = emitter;

        List<Observable<DownloadResult>> obList = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            final String url = urls.get(i);
            final String name = names.get(i);
            final Pair<String, String> pair = new Pair<>(url, name);

            // Events are observed on the main thread, so the listener and lists are touched there,
            // then moved back to io. takeLast(1) keeps only each item's final event, so the merged
            // list gets one result per item that ended without error.
            Observable<DownloadResult> observable = DownloadFacade.observeDownload(url, name)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<DownloadResult>() {
                        @Override
                        public void accept(DownloadResult result) throws Exception {
                            // Status 0 means in progress and 1 means finished; any other status
                            // only feeds the progress step.
                            if (result.status == 0) {
                                // 下载中
                                if (callback != null) {
                                    callback.onProgress(pair, result);
                                }
                            } else if (result.status == 1) {
                                // 下载完成
                                if (callback != null) {
                                    callback.onSuccess(pair, result);
                                }
                                completedList.add(result);
                            }
                            if (!isCanceled()) {
                                //如果有100个item，那么每个item进度为1%
                                float fraction = result.total > 0 ? 1f * result.progress / result.total : (result.status == 1 ? 1f : 0f);
                                progress = Math.max(progress, updateProgress(pair, fraction));
                                BatchResult batchResult = new BatchResult(0, getCount(), progress, completedList, failedList);
                                emitter.onNext(batchResult);
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed item becomes a status 2 result; its fraction is not
                            // updated, so it keeps its last value in the overall progress.
                            DownloadResult result = new DownloadResult(name, url, 2, RequestException.fromThrowable(throwable));
                            if (callback != null) {
                                callback.onError(pair, result);
                            }
                            failedList.add(result);
                            if (!isCanceled()) {
                                BatchResult batchResult = new BatchResult(0, getCount(), progress, completedList, failedList);
                                emitter.onNext(batchResult);
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .takeLast(1);
            obList.add(observable);
        }
        // mergeDelayError lets the other downloads run to the end before an error reaches onError,
        // which then carries a CompositeException if several items failed.
        Observable.mergeDelayError(obList)
                .toList()
                .toObservable()
                .subscribe(new Observer<List<DownloadResult>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so cancel can dispose it; cancel before this point has nothing to
                        // dispose.
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<DownloadResult> results) {
                        // The final result reports full progress with the collected last events
                        // and no failed list.
                        BatchResult batchResult = new BatchResult(1, getCount(), 1, results, null);
                        emitter.onNext(batchResult);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        BatchResult batchResult = new BatchResult(2, getCount(), progress, completedList, failedList, RequestException.fromThrowable(e));
                        emitter.onNext(batchResult);
                        emitter.onComplete();
                    }

                    // Nothing to do here, because onNext and onError already complete the emitter.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sums each item's fraction divided by the item count; items not yet reported count as 0.
     * Example with 4 items at 1, 0.5, 0 and 0: 0.25 + 0.125 = 0.375. A null key only recomputes.
     */
    public float updateProgress(Object key, float progress) {
        // Locking the map makes the put and the summing loop one step, so two items can't
        // interleave.
        synchronized (progressMap) {
            if (key != null) {
                progressMap.put(key, progress);
            }
            float p = 0;
            for (Map.Entry<Object, Float> entry : progressMap.entrySet()) {
                p += entry.getValue() * (1.0f / getCount());
            }
            return p;
        }
    }

    @Override
    public void cancel() {
        // The flag is set first so callbacks still in flight stop sending interim results.
        canceled = true;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
