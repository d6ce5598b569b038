/*
 * Download failure with a message and cause; fromThrowable checks network availability first, then
 * passes a RequestException through or picks a negative code and message by exception type.
 */
package com.dralavo.storage.downloader;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public class RequestException extends Exception {
    /**
     * respCode is accepted but not kept; only message and cause reach the exception.
     */
    public RequestException(int respCode, String msg) {
        super(msg);
    }

    public RequestException(int respCode, String msg, Throwable cause) {
        super(msg, cause);
    }

    public static RequestException fromThrowable(Throwable throwable) {
        // Runs before any type check, so with no network every error, even a RequestException,
        // becomes -10005.
        if (!NetworkUtils2.isNetworkAvailable(DownloadManager.getInstance().getContext())) {
            return new RequestException(-10005, "No Network", throwable);
        } else if (throwable instanceof RequestException) {
            return (RequestException) throwable;
        } else if (throwable instanceof ConnectTimeoutException) {
            return new RequestException(-10001, "Connect TimeOut!" + "Msg:" + throwable.getMessage(), throwable);
        } else if (throwable instanceof SocketTimeoutException) {
            return new RequestException(-10002, "Socket TimeOut!" + "Msg:" + throwable.getMessage(), throwable);
        } else if (throwable instanceof SocketException) {
            return new RequestException(-10000, "Socket Exception!" + " Msg:" + throwable.getMessage(), throwable);
        } else if (throwable instanceof SSLException) {
            return new RequestException(-10003, "SSL Exception!" + " Msg:" + throwable.getMessage(), throwable);
        } else if (throwable instanceof UnknownHostException) {
            return new RequestException(-10007, "Unknown Host!" + " Msg: " + throwable.getMessage(), throwable);
        } else if (throwable instanceof IOException) {
            return new RequestException(-10004, "IOException!" + " Msg:" + throwable.getMessage(), throwable);
        } else {
            // A null throwable gives an empty suffix: "Other Exception! Msg:".
            return new RequestException(-10004, "Other Exception!" + " Msg:" + ((throwable != null) ? throwable.getMessage() : ""), throwable);
        }
    }
}
