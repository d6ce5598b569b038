package com.dralavo.storage.downloader;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.dralavo.arch.observable.GeneratorObservable;
import com.dralavo.arch.observable.ObservableFactory;
import com.dralavo.storage.downloader.net.BatchDownloadTask;
import com.dralavo.storage.downloader.net.FileDownloadTask;
import com.dralavo.storage.downloader.util.OkHttpClientManager;
import com.dralavo.storage.downloader.util.SchedulerTransformers;

import tv.athena.util.RuntimeInfo;

/**
 * The downloader manager which is control all the download task create and observe.
 *
 */
class DownloadManager {
    public DownloadService downloadService;
    public Retrofit retrofit;
    /**
     * Keyed by the caller's tag, so a second task with an equal tag replaces the first task's
     * entry. A null tag is a key like any other.
     */
    public Map<Object, Disposable> disposables = Collections.synchronizedMap(new HashMap<>());
    public CompositeDisposable compositeDisposable;
    public Context context;

    /**
     * Single holder holds the DownloadManager single instance.
     */
    public static class SingletonHolder {
        public static final DownloadManager instance = new DownloadManager();

        public static DownloadManager getInstance() {
            return instance;
        }
    }

    /**
     * Retrieve the manager instance.
     *
     * @return instance of manager.
     */
    public static DownloadManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * init compositeDisposable.
     */
    public DownloadManager() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Add disposable to completeDisposable.
     *
     * @param disposable instance of disposable
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Manager the disposable task.
     *
     * @param tag   the tag of relative task.
     * @param value the disposable need to be tracked.
     */
    public void trackDisposable(Object tag, Disposable value) {
        // Locked together with disposeTask so that a put and a remove for the same tag cannot
        // interleave.
        synchronized (disposables) {
            disposables.put(tag, value);
        }

        addDisposable(value);
    }

    /**
     * Cancel task.
     *
     * @param tag the tag of relative task.
     */
    public void cancelTask(Object tag) {
        if (tag != null && disposables.containsKey(tag)) {
            disposeTask(tag);
        }
    }

    /**
     * Create service API by rule defined.
     *
     * @param service the service rules.
     * @param <T>     the type of return value.
     * @return interface of service.
     */
    public <T> T createService(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }

    /**
     * Init the service, create instance.
     */
    public DownloadManager initService() {
        // The client is built only once; later calls reuse the existing Retrofit.
        if (retrofit == null) {
            initRetrofit(OkHttpClientManager.getInstance().getClient());
        }
        this.downloadService = createService(DownloadService.class);
        return this;
    }

    /**
     * Download files to target path.
     *
     * @param tag         the tag is relative to task.
     * @param urls        the url of files.
     * @param localPaths  the file paths need to download.
     * @param listener    notify the progress of files.
     */
    public void downloadFiles(Object tag, List<String> urls, List<String> localPaths, DownloadListener<BatchResult> listener) {
        downloadFilesWithCallbacks(tag, urls, localPaths, listener, null);
    }

    /**
     * Download files to target path.
     *
     * @param tag            the tag is relative to task.
     * @param urls           the url of files.
     * @param localPaths     the file paths need to download.
     * @param batchListener  the callback of batch callback progress.
     * @param singleListener the progress of single file.
     */
    public void downloadFilesWithCallbacks(Object tag, List<String> urls, List<String> localPaths, DownloadListener<BatchResult> batchListener, DownloadListener<DownloadResult> singleListener) {
        // An empty list, a null list or lists of different lengths are reported once through
        // onError with code -10008, and no stream is started.
        if (urls == null || urls.size() <= 0 || localPaths == null || urls.size() != localPaths.size()) {
            if (batchListener != null) {
                batchListener.onError(tag, new BatchResult(2, 0, 0.0F, new RequestException(-10008, "url list or local list error")));
            }
            return;
        }
        createDownloadObservable(urls, localPaths, singleListener)
                .onErrorReturn(new Function<Throwable, BatchResult>() {
                    @Override
                    public BatchResult apply(Throwable throwable) throws Exception {
                        return new BatchResult(2, 0, 0.0F, RequestException.fromThrowable(throwable));
                    }
                })
                .compose(SchedulerTransformers.applyIoToMain())
                .subscribe(new Observer<BatchResult>() {
                    @Override
                    public void onComplete() {
                        DownloadManager.this.disposeTask(tag);
                    }

                    @Override
                    public void onNext(BatchResult batchResult) {
                        int status = batchResult.status;
                        // 0: running, 1: success, otherwise failed
                        if (status == 0) {
                            if (batchListener != null) {
                                batchListener.onProgress(tag, batchResult);
                            }
                        } else if (status == 1) {
                            if (batchListener != null) {
                                batchListener.onSuccess(tag, batchResult);
                            }
                        } else {
                            if (batchListener != null) {
                                batchListener.onError(tag, batchResult);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DownloadManager.this.disposeTask(tag);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        DownloadManager.this.trackDisposable(tag, disposable);
                        if (batchListener != null) {
                            batchListener.onSubscribe(tag, disposable);
                        }
                    }
                });
    }

    /**
     * Create an new download observable.
     *
     * @param urls          the remote urls need to download.
     * @param localPaths    the localPaths download the files.
     * @param singleListner the download progress listen.
     * @return an observable to control the task.
     */
    public Observable<BatchResult> createDownloadObservable(List<String> urls, List<String> localPaths, DownloadListener singleListner) {
        // Checks the same input as downloadFilesWithCallbacks, so that direct callers get a single
        // failed result and then completion instead of an exception.
        if (urls == null || urls.size() <= 0 || localPaths == null || urls.size() != localPaths.size()) {
            return Observable.create(new GeneratorObservable<BatchResult>() {
                @Override
                public void emit(GeneratorObservable<BatchResult>.SafeObserver<BatchResult> em) throws Exception {
                    em.onNext(new BatchResult(2, 0, 0.0F, new RequestException(-10008, "url list or local list error")));
                    em.onComplete();
                }
            });
        }
        return ObservableFactory.fromEmitter(new BatchDownloadTask(urls, localPaths, singleListner));

    }

    /**
     * Starts the service on first use. Each response body is streamed to the path by its own
     * FileDownloadTask.
     */
    public Observable<DownloadResult> downloadFile2(final String url, final String path) {
        if (downloadService == null) {
            initService();
        }
        return downloadService.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseBody, ObservableSource<DownloadResult>>() {
                    @Override
                    public ObservableSource<DownloadResult> apply(ResponseBody responseBody) throws Exception {
                        return ObservableFactory.fromEmitter(new FileDownloadTask(path, url, responseBody));
                    }
                });
    }

    /**
     * Retrieve the context: the one set here, else the application's.
     *
     * @return context the retrieved can be null, need to manual check.
     */
    public Context getContext() {
        return context != null ? context : RuntimeInfo.sAppContext;
    }

    /**
     * Init the retrofit via OkHttp.
     *
     * @param okHttpClient the client be used.
     */
    public void initRetrofit(OkHttpClient okHttpClient) {
        // The base URL is only a placeholder required by Retrofit. Each request passes a full URL
        // through @Url, which overrides it.
        if (retrofit == null && okHttpClient != null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl("http://www.baidu.com")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.client(okHttpClient);
            retrofit = builder.build();
        }
    }

    /**
     * Removing the disposable from the composite also disposes it, so this cancels the stream as
     * well as forgetting it.
     */
    public void disposeTask(Object tag) {
        synchronized (disposables) {
            if (disposables.containsKey(tag)) {
                Disposable disposable = disposables.get(tag);
                disposables.remove(tag);
                removeDisposable(disposable);
            }
        }
    }

    /**
     * Remove disposable from composite disposable
     *
     * @param disposable instance of disposable
     * @return true when removed successfully, false otherwise
     */
    public boolean removeDisposable(Disposable disposable) {
        if (disposable != null) {
            if (compositeDisposable != null) {
                return compositeDisposable.remove(disposable);
            }
        }
        return false;
    }

    public interface DownloadService {
        @Streaming
        @GET
        public Observable<ResponseBody> downloadFile(@Url String fileUrl);
    }
}
