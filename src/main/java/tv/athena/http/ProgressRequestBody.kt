/*
 * Wraps an OkHttp RequestBody so that upload progress can be reported. The length and media type
 * come from the wrapped body. writeTo sends the body through a ForwardingSink that counts the
 * bytes passing through. After each write it gives the callback the total length and the running
 * byte count.
 */
package tv.athena.http

import android.util.Log

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink

import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(var requestBody: RequestBody, var callback: IProgressListener?) : RequestBody() {

    private var bufferedSink: BufferedSink? = null

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // Each writeTo call wraps the sink it is given, so a retried write goes to the new sink
        // and counts its bytes from zero.
        bufferedSink = sink(sink).buffer()
        requestBody.writeTo(bufferedSink!!)
        // The buffer holds bytes back until it is flushed. Flushing pushes the rest through the
        // counting sink, which fires the final progress callback.
        bufferedSink?.flush()
    }

    private fun sink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            var bytesWritten = 0L
            var contentLength = 0L
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // The length is read on the first write. If contentLength() returns 0, it is read
                // again on every later write.
                if (contentLength == 0L) {
                    contentLength = contentLength()
                    Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : " + contentLength) 

                }
                bytesWritten += byteCount
                // For example, a 1000-byte body written in chunks of 600 and 400 bytes reports
                // (1000, 600) and then (1000, 1000).
                callback?.onProgressChange(contentLength, bytesWritten)
            }


        }
    }


}
