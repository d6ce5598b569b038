/*
 * Blocking HTTP helper that performs one GET (getModle) or one form POST (post) and packs the
 * outcome into a PushHttpResp. Both methods open the connection through Firebase Performance
 * instrumentation, apply a 10 s connect and 30 s read timeout, read the body only for status 200,
 * and always disconnect in finally. Both are static synchronized, so all requests through this
 * class run one at a time. Errors are caught and logged and the partly filled response is still
 * returned; only closing the stream in finally can throw IOException to the caller.
 */
package com.yy.pushsvc.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.yy.pushsvc.core.log.PushLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PushHttpUtil {

    private static final String TAG = "PushHttpUtil";

    /**
     * Connect timeout in milliseconds: 10 * 1000 = 10000 ms.
     */
    private static final int CONNECT_TIMEOUT_LONG = 10 * 1000;
    /**
     * Read timeout in milliseconds: 30 * 1000 = 30000 ms.
     */
    private static final int READ_TIMEOUT_LONG = 30 * 1000;

    /**
     * Result holder; the defaults false, -1, null and null are what the caller sees for any field
     * not reached before a failure.
     */
    public static class PushHttpResp {
        public boolean isSucceed = false;
        public int statusCode = -1;
        public String reason = null;
        public String result = null;

        public PushHttpResp() {
        }
    }

    public static synchronized PushHttpUtil.PushHttpResp getModle(String httpUrl, boolean enableDebug) throws IOException {
        PushLog.inst().log("PushHttpUtil.post start post data,httpUrl=" + httpUrl);
        PushHttpUtil.PushHttpResp resp = new PushHttpUtil.PushHttpResp();
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // trustAllHosts is applied only when enableDebug is set and the connection is HTTPS;
            // plain HTTP connections are left as they are.
            if (enableDebug && httpURLConnection instanceof HttpsURLConnection) {
                trustAllHosts((HttpsURLConnection) httpURLConnection);
            }
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_LONG);
            httpURLConnection.setReadTimeout(READ_TIMEOUT_LONG);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-type", "application/json");
            httpURLConnection.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            httpURLConnection.connect();
            // isSucceed is true only for exactly 200; other 2xx codes such as 204 count as
            // failures and leave result null.
            resp.isSucceed = (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
            resp.statusCode = httpURLConnection.getResponseCode();
            resp.reason = httpURLConnection.getResponseMessage();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                PushLog.inst().log("PushHttpUtil.post data succeed statusCode:" + httpURLConnection.getResponseCode());

                inputStream = httpURLConnection.getInputStream();
                // inputStream is nulled after closing so finally does not close it twice; it stays
                // non-null only when reading fails, and finally then closes it.
                resp.result = StringUtil.inStream2String(inputStream);
                inputStream.close();
                inputStream = null;
            } else {
                PushLog.inst().log("PushHttpUtil.post data failed statusCode:" + httpURLConnection.getResponseCode());
            }
        } catch (Exception ex) {
            PushLog.inst().log("PushHttpUtil.post data exception:" + ex.toString());
            // The exception text is appended to whatever reason was already recorded, separated by
            // a space.
            resp.reason = resp.reason + " " + ex.toString();
        } finally {
            // The connection is disconnected before the stream is closed; a failure of that close
            // is the IOException the signature declares.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return resp;
    }

    public static synchronized PushHttpUtil.PushHttpResp post(String httpUrl, String content, boolean enableDebug) throws IOException {
        PushLog.inst().log(TAG, "post start post data,url = " + httpUrl);

        PushHttpUtil.PushHttpResp resp = new PushHttpUtil.PushHttpResp();
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            if (enableDebug && httpURLConnection instanceof HttpsURLConnection) {
                trustAllHosts((HttpsURLConnection) httpURLConnection);
            }
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_LONG);
            httpURLConnection.setReadTimeout(READ_TIMEOUT_LONG);
            // setDoOutput must be true before getOutputStream can be used to send the body.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("User-Agent", "HttpUrlConnection/Android");
            httpURLConnection.connect();
            OutputStream out = httpURLConnection.getOutputStream();
            // The body is written whole as UTF-8 bytes, and the stream is closed before the status
            // code is read.
            out.write(content.getBytes("UTF-8"));
            out.flush();
            out.close();
            resp.isSucceed = (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
            resp.statusCode = httpURLConnection.getResponseCode();
            resp.reason = httpURLConnection.getResponseMessage();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                PushLog.inst().log(TAG, "post data succeed statusCode:" + httpURLConnection.getResponseCode());
                inputStream = httpURLConnection.getInputStream();
                resp.result = StringUtil.inStream2String(inputStream);
                inputStream.close();
                inputStream = null;
            } else {
                PushLog.inst().log(TAG, "post data failed statusCode:" + httpURLConnection.getResponseCode());
            }
        } catch (Throwable ex) {
            PushLog.inst().log(TAG, "post data exception:" + ex.toString());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return resp;
    }

    /**
     * 信任所有HOST
     */
    private static void trustAllHosts(HttpsURLConnection httpsUrlConnection) {
        // If creating or initialising the TLS context fails, the trace is printed and the method
        // returns, so the request goes on with the connection's existing settings.
        try {
            PushLog.inst().log("PushHttpUtil.trustAllHosts");

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }
            }}, new SecureRandom());
            httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            httpsUrlConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
