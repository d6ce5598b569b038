/*
 * Wraps a file-backed OkHttp request body so that the upload reports progress. The constructor
 * builds the inner body from the file and its MIME type. Each writeTo call routes the inner body's
 * bytes through a fresh ProgressForwardingSink. That sink adds up the bytes the real sink accepts
 * and passes the running total, or an error, to the optional callback.
 */
package com.dralavo.storage.upload.gcs.request;

import androidx.annotation.Keep;

import app.file.MimeUtils;

import app.network.LogDelegate;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Upload file with progress
 */
@Keep
public class UploadFileRequestBody extends RequestBody {
    private RequestBody mRequestBody;

    private String filePath;

    public interface UploadProgressCallback {
        /**
         * upload file progress
         *
         * @param filePath    file path
         * @param bytesWrote  current sent bytes
         * @param contentLength total bytes
         */
        void onProgress(String filePath, long bytesWrote, long contentLength);
        void onError(Throwable error);
    }

    private UploadProgressCallback mCallback;

    public UploadFileRequestBody(String filePath, UploadProgressCallback callback) {
        mCallback = callback;
        this.filePath = filePath;
        // The media type comes from MimeUtils for the file, and MediaType.parse gives null for a
        // malformed string.
        mRequestBody = RequestBody.create(MediaType.parse(MimeUtils.INSTANCE.getMimeType(new File(filePath))), new File(filePath));
    }


    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is made on every call, so the count starts again at zero if the body
        // is written twice.
        BufferedSink bufferedSink = Okio.buffer(new ProgressForwardingSink(sink));
        mRequestBody.writeTo(bufferedSink);

        // The buffer holds the tail of the data until flushed, so without this the last chunk
        // would neither be sent nor counted.
        bufferedSink.flush();
        LogDelegate.INSTANCE.d("GcsFileUpload", "flush done");
    }

    public final class ProgressForwardingSink extends ForwardingSink {

        public long bytesWritten = 0;

        public ProgressForwardingSink(Sink delegate) {
            super(delegate);
            LogDelegate.INSTANCE.i("GcsFileUpload", "callback != null:" + (mCallback != null));
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // progress monitor
            super.write(source, byteCount);
            // The count grows only after the delegate has accepted the write.
            bytesWritten += byteCount;
            // contentLength here is the outer body's, read again from the inner body on each call.
            LogDelegate.INSTANCE.i("GcsFileUpload", "RequestForwardingSink write:" + bytesWritten + ", total:" + contentLength());
            if (mCallback == null) {
                LogDelegate.INSTANCE.i("GcsFileUpload", "RequestForwardingSink callback null");
                return;
            }
            // For a 1000-byte file written as 600 then 400 bytes, progress reports 600/1000 and
            // then 1000/1000, and any byte past 1000 becomes an error.
            if (bytesWritten < 0) {
                mCallback.onError(new Exception("bytesWritten < 0"));
            } else if (bytesWritten <= contentLength()) {
                mCallback.onProgress(filePath, bytesWritten, contentLength());
            } else if (bytesWritten > contentLength()) {
                LogDelegate.INSTANCE.d("GcsFileUpload", "request body: onSuccess");
                mCallback.onError(new Exception("bytesWritten > contentLength"));
            }
        }
    }
}
