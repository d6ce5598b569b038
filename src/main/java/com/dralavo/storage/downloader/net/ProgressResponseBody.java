/*
 * Wraps a ResponseBody so that each read through its source reports the bytes read so far,
 * together with the wrapped body's content length, to a ProgressListener. Content length and media
 * type come straight from the wrapped body. source() builds the counting wrapper once and returns
 * the same buffered source after that.
 */
package com.dralavo.storage.downloader.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 增加了下载进度回调的ResponseBody
 */
final class ProgressResponseBody extends ResponseBody {

    public ResponseBody body;
    public ProgressListener listener;
    public BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            // Built only once so a single ForwardingSource holds the running count; later calls
            // return the same buffer.
            bufferedSource = Okio.buffer( source(body.source()));
        }
        return bufferedSource;
    }

    public final Source source(Source source) {
        return new ForwardingSource(source) {
            // Running total for this wrapped source.
            long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long readLen = super.read(sink, byteCount);
                // End of stream returns -1, which is not added, but the listener still runs with
                // the final total.
                bytesRead += readLen == -1 ? 0 : readLen;
                if (listener != null) {
                    // contentLength is -1 when the length is unknown.
                    listener.onProgress(body.contentLength(), bytesRead);
                }
                return readLen;
            }
        };
    }

    public interface ProgressListener {
        void onProgress(long totalLength, long downloadLength);
    }

}
