/*
 * Uploads a local file as a multipart form POST: an "upload" file part plus any non-null string
 * fields. Progress is reported as bytes leave through a counting request-body wrapper, and the
 * response body text is passed to onSuccess. The task's key is the local file path, so the engine
 * merges and cancels uploads by path rather than by URL. The Call is stored in a field before it
 * runs so that cancel can abort it from another thread, and the finally block removes the key and
 * starts the next pending task whatever the outcome. ProgressRequestBody and ProgressListener
 * carry byte counts from the okio sink back to notifyProgress.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dralavo.commonutil.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadTask extends FileTask {

    public String filePath;
    public String url;
    public HashMap<String, String> formParams;
    /**
     * Stays null until upload creates the call; a cancel before that point only sets the flag,
     * which upload checks right after creating the call.
     */
    public Call call;

    public UploadTask(OkHttpClient httpClient, LoadingEngine engine, Handler handler,
                      String filePath, String url, HashMap<String, String> params, boolean atMain, TaskListener listener) {

        // The local file path becomes the engine key.
        super(httpClient, engine, handler, filePath, atMain, listener);
        this.filePath = filePath;
        this.url = url;
        formParams = params;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Two uploads are equal when their local paths are equal; any exception thrown while comparing
     * gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadTask) {
            try {
                return filePath.equals(((UploadTask) o).filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Uses the same rule as FileTask: post to the handler when callbackOnMain is set and a handler
     * exists, otherwise call the listener directly. The listener is read at delivery time, so a
     * cleared listener drops the callback.
     */
    @Override
    public void notifySuccess(final String filePath, final String url) {
        if (callbackOnMain && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(filePath, url);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onSuccess(filePath, url);
            }
        }
    }

    @Override
    public void notifyFailure(final String filePath, final String message) {
        if (callbackOnMain && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(filePath, message);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFailure(filePath, message);
            }
        }
    }

    @Override
    public void notifyProgress(final String filePath, final int progress) {
        if (callbackOnMain && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(filePath, progress);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onProgress(filePath, progress);
            }
        }
    }

    @Override
    public void notifyStart(final String filePath) {
        if (callbackOnMain && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart(filePath);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onStart(filePath);
            }
        }
    }

    /**
     * Builds the multipart request around the progress-counting body, executes it synchronously on
     * the worker thread, then reports success with the response text or failure.
     */
    public void upload(String filePath, String url) {
        File file = new File(filePath);
        notifyStart(filePath);

        Response response = null;

        try {

            // 创建RequestBody，即封装File与RequestBody
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            // 创建ProgressRequestBody，传入监听
            ProgressRequestBody progressBody = new ProgressRequestBody(fileBody, (bytesWritten, totalBytes, done) -> {
                // Called on every sink write, with no check that the percent has changed, so the
                // same value can be reported repeatedly. For example, 512 of 2048 bytes gives 25.
                // This path never updates the progress field.
                int progress = (int) (bytesWritten * 1.0f / totalBytes * 100f);
                notifyProgress(filePath, progress);
            });
            // Okhttp3: 创建MultipartBody
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload", file.getName(), progressBody);

            // 创建Request
            Request.Builder builder = new Request.Builder();

            // Fields with null values are skipped; the others are added after the file part, in
            // HashMap iteration order.
            if (formParams != null && formParams.size() > 0) {
                String key;
                String value;

                for (Iterator<String> iterator = formParams.keySet().iterator(); iterator.hasNext(); ) {
                    key = iterator.next();
                    value = formParams.get(key);
                    if (value != null) {
                        multipartBuilder.addFormDataPart(key, value);
                    }
                }
            }

            Request request = builder
                    .url(url)
                    .post(multipartBuilder.build())
                    .build();

            call = httpClient.newCall(request);
            // Handles a cancel that happened before the call existed: a cancelled call makes
            // execute fail instead of sending the file.
            if (cancelled) {
                call.cancel();
            }

            // 执行，并回调
            response = FirebasePerfOkHttpClient.execute(call);

            if (response != null && response.isSuccessful()) {
                // The second argument of onSuccess carries the server's response text here, not a
                // URL.
                notifySuccess(filePath, response.body().string());
            } else {
                notifyFailure(filePath, "上传失败");
            }

        } catch (Exception e) {
            LogUtil.logError(e.toString());
            e.printStackTrace();
            // An InterruptedException sends no failure callback; any other exception reports
            // e.getMessage().
            if (!(e instanceof InterruptedException)) {
                notifyFailure(filePath, e.getMessage());
            }
        } finally {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs on every outcome, so the engine drops the file-path key and can start a
            // queued task.
            engine.remove(key);
            engine.startNext();
        }
    }

    @Override
    public void run() {
        upload(filePath, url);
    }

    /**
     * 包装体，在writeTo包一层count流，用于监听写入的字节数
     */
    public static class ProgressRequestBody extends RequestBody {

        /**
         * The real body, here the file body; its length and content type are reported unchanged.
         */
        public final RequestBody delegate;
        /**
         * Replaced on each writeTo with a buffered wrapper around the counting sink.
         */
        public BufferedSink bufferedSink;
        /**
         * Receives the cumulative byte count after every write to the counting sink.
         */
        public final ProgressListener listener;

        public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        /**
         * The delegate writes into the buffered wrapper. The flush pushes bytes still held in the
         * buffer through the counting sink before writeTo returns; without it the tail would go
         * uncounted and the final callback would not reach the total.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The counting sink is built on each writeTo around the sink it is given.
            // wrap completed request body to keep continue "write" chain
            bufferedSink = Okio.buffer(sink(sink));
            delegate.writeTo(bufferedSink);
            bufferedSink.flush(); // must flush
        }

        /**
         * Each wrapper keeps its own counters, so a fresh writeTo counts from zero again.
         */
        public final Sink sink(Sink delegate) {
            return new ForwardingSink(delegate) {
                public long bytesWritten = 0L;
                public long totalBytes = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The total is read lazily on the first write. For example, with a 10000-byte
                    // file written as 8192 and then 1808 bytes, the listener gets (8192, 10000,
                    // false) and then (10000, 10000, true), which upload turns into 81 and then
                    // 100.
                    if (0 == totalBytes) {
                        totalBytes = contentLength();
                    }
                    bytesWritten += byteCount;
                    listener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
                }
            };
        }
    }

    /**
     * 监听进度的listener
     */
    public interface ProgressListener {
        /**
         * done is true when bytesWritten equals contentLength.
         */
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }

}
