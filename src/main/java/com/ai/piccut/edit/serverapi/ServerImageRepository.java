/*
 * Implements the server image service by building Retrofit calls and running each one
 * synchronously. uploadImage sends a local file and returns the network URL from the response.
 * makeImageByServer submits an image URL with a style and returns a processing token, and
 * queryServerImageState polls with that token for the processing data. The make and upload
 * requests carry an MD5 signature built from the route, the client tag from getCallFrom and a
 * seconds timestamp; the query request carries none. The three network operations log failures,
 * report caught exceptions to Crashlytics and return null when they cannot produce a result.
 */
package com.ai.piccut.edit.serverapi;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ai.piccut.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import org.apache.commons.codec.digest.DigestUtils;
import com.yy.bi.videoeditor.serviceimage.ServerImageQueryResponse;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import model.MakeImageResponse;
import model.MultipartUploadResponse;

import app.jalvevan.StatsManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.athena.annotation.ServiceRegister;
import tv.athena.klog.api.KLog;
import tv.athena.util.RuntimeInfo;

@ServiceRegister(serviceInterface = ServerImageService.class)
public class ServerImageRepository implements ServerImageService {

    private static final String TAG = "ServerImageRepository";

    /**
     * Retrofit service for the make and query calls, created once in the constructor; the field is
     * public and non-final, so it can be replaced after construction.
     */
    public ServerImageApi imageApi;
    /**
     * Separate service built by the creator's file-upload factory; its calls go to getImgBaseUrl
     * rather than getBaseUrl.
     */
    public UploadApi uploadApi;

    public ServerImageRepository() {
        imageApi = ServerAIApiCreator.INSTANCE.createService(ServerImageApi.class);
        uploadApi = ServerAIApiCreator.INSTANCE.createFileUploadService(UploadApi.class);
    }

    /**
     * Resolves the application context from RuntimeInfo on every call; in this class it is used
     * only to load the message strings in getMsgByCode.
     */
    public final Context getAppContext() {
        return RuntimeInfo.getSAppContext().getApplicationContext();
    }

    /**
     * 获取接口地址
     */
    public final String getApiToken() {
        // Returns the creator's base URL, which the make and query calls pass as their full @Url
        // target.
        return ServerAIApiCreator.INSTANCE.getBaseUrl();
    }

    /**
     * 获取app标识
     *
     * 生成签名时，需要传入的参数
     */
    public final String getCallFrom() {
        // Lower-casing with Locale.US keeps the tag independent of the device locale, so every
        // signature string gets the same value.
        return "adr".toLowerCase(Locale.US);
    }

    /**
     * 设置请求参数
     *
     * @param imageUrl 图片地址
     * @param style 风格
     */
    public final Call<MakeImageResponse> buildMakeImageCall(@NotNull String imageUrl,
                                                       String style) {
        // Seconds since the epoch as a decimal string, e.g. 12_345_678 ms gives "12345"; it is
        // sent as the timestamp parameter and is also the signed content.
        final String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        final String route = "vfly/ugatit";
        // The image URL is wrapped as a one-field JSON object and sent as the data query
        // parameter.
        final String url = "{\"url\":\"" + imageUrl + "\"}";
        // For route vfly/ugatit and timestamp 12345 the hashed text is
        // route:vfly/ugatit&call_from:adr&content:12345, giving lower-case hex MD5; style and
        // image URL are not part of it, and a digit-only timestamp has no spaces to remove.
        final String sign = DigestUtils.md5Hex(
                "route:" + route +
                "&call_from:" + getCallFrom() + "&content:" +
                timeStamp.replace(" ", ""));
        return imageApi.createMakeImageCall(getApiToken(),
                route, url, style, timeStamp, sign);
    }

    /**
     * 获取轮询结果的任务
     *
     * @param token 轮询标识
     */
    @NotNull
    public final Call<ServerImageQueryResponse> buildQueryImageCall(@NotNull String token) {
        // Only the route and token go with the poll request; no timestamp or signature is built.
        final String route = "vfly/queryUgatit";
        return imageApi.createQueryImageCall(getApiToken(), route, token);
    }

    public final Call<MultipartUploadResponse> buildUploadCall(File source) {
        final String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        final String route = "index/uploadImg";
        // Same timestamp and signature scheme as buildMakeImageCall, computed with the upload
        // route.
        final String sign = DigestUtils.md5Hex(
                "route:" + route +
                "&call_from:" + getCallFrom() + "&content:" +
                timeStamp.replace(" ", ""));

        //参数
        HashMap<String, String> params = new HashMap<>();
        // The route, timestamp and signature travel as a string map alongside the file part.
        params.put("r", route);
        params.put("timestamp", timeStamp);
        params.put("sign", sign);

        //file参数
        RequestBody req = RequestBody.create(MediaType.parse("image/*"), source);

        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", source.getName(), req);

        // Uploads are sent to the image base URL, not to the base URL used by the make and query
        // calls.
        return uploadApi.uploadMultipart(ServerAIApiCreator.INSTANCE.getImgBaseUrl(), params, body);
    }

    /**
     * 根据服务返回的错误码转为对应的提示文本
     * @param code 服务返回的错误码
     * @return 错误对应的文本
     */
    @Override
    public String getMsgByCode(int code) {

        // The default branch is listed first but still applies only when no case matches, so any
        // unlisted code, including 0, maps to the generic network error text, while 1 maps to the
        // success text.
        switch (code) {
            default:
                return getAppContext().getString(R.string.network_error);
            case 1:
                return getAppContext().getString(R.string.video_editor_server_image_success);
            case -101:
                return getAppContext().getString(R.string.video_editor_server_image_101);
            case -102:
                return getAppContext().getString(R.string.video_editor_server_image_102);
            case 110:
                return getAppContext().getString(R.string.video_editor_server_image_error_110);
            case 111:
                return getAppContext().getString(R.string.video_editor_image_server_error_111);
            case 112:
                return getAppContext().getString(R.string.video_editor_image_server_error_112);
            case 113:
                return getAppContext().getString(R.string.video_editor_image_server_error_113);
        }
    }

    /**
     * 使用接口提交图片，得到返回结果
     * @param imageUrl 原始图像地址
     * @param style 风格
     * @return 处理标识
     */
    @Override
    public @Nullable String makeImageByServer(@NotNull String imageUrl,
                                        @NotNull String style) {
        try {
            // execute blocks the calling thread until the response arrives, so this method has to
            // be called off the Android main thread.
            Response<MakeImageResponse> response = buildMakeImageCall(imageUrl, style).execute();
            if (response.isSuccessful()) {
                MakeImageResponse body = response.body();
                if (body != null) {
                    // A token is returned only when the code is positive, data is present and the
                    // token is non-empty; any other body is logged and falls through to null.
                    if (body.code>0 && body.data!=null && !TextUtils.isEmpty(body.data.token)) {
                        KLog.i(TAG, "makeImageByServer success " + body.data.token);
                        return body.data.token;
                    } else {
                        KLog.e(TAG, "makeImageByServer body code=" + body.code
                                + ", msg=" + body.msg
                                + ", token=" + (body.data != null?body.data.token:null));
                    }
                } else {
                    KLog.e(TAG, "makeImageByServer result is null");
                }
            } else {
                KLog.e(TAG, "makeImageByServer is not Successful, " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * 用于后端处理耗时较长，需要轮询的处理
     * @param token 处理标识
     * @return 处理状态
     */
    @Override
    public ServerImageQueryResponse.Data queryServerImageState(@NotNull String token) {
        try {
            // Each call performs a single poll, so a caller waiting for completion has to call
            // again with the same token.
            Response<ServerImageQueryResponse> response = buildQueryImageCall(token).execute();
            if (response.isSuccessful()) {
                ServerImageQueryResponse body = response.body();
                if (body != null) {
                    // Success needs only a positive code and non-null data; the processing state
                    // inside data is not examined here and is left to the caller.
                    if (body.code>0 && body.data!=null) {
                        KLog.i(TAG, "queryServerImageState success "+body.data.result);
                        return body.data;
                    } else {
                        String s = "queryServerImageState body code=" + body.code
                                + ", msg=" + body.msg;
                        // makeCode is appended only when data exists, since the failure body may
                        // carry no data.
                        if (body.data != null) {
                            s += ", makeCode=" + body.data.makeCode;
                        }
                        KLog.e(TAG, s);
                    }
                } else {
                    KLog.e(this.TAG, "queryServerImageState result is null");
                }
            } else {
                KLog.e(this.TAG, "queryServerImageState is not Successful, " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Nullable
    @Override
    public String uploadImage(@NotNull File source) {
        // Start time for the elapsed-time bucket recorded in the finally block.
        long   begin  = System.currentTimeMillis();
        // Outcome text for the statistics event; it stays null if an exception other than
        // IOException escapes, and the finally block then records the fallback label instead.
        String result = null;
        try {
            Response<MultipartUploadResponse> response = buildUploadCall(source).execute();
            if (response.isSuccessful()) {
                KLog.i(this.TAG, "uploadImage is Successful");
                MultipartUploadResponse body = response.body();
                if (body != null) {
                    // Success also requires a URL that URLUtil accepts as http or https, so an
                    // empty or relative URL counts as a failure.
                    if (body.code>0 && body.data!=null && URLUtil.isNetworkUrl(body.data.url)) {
                        KLog.i(TAG, "uploadImage success " + body.data.url);
                        result = "成功";
                        // The finally block runs before this return completes, so the success
                        // outcome is recorded first.
                        return body.data.url;
                    } else {
                        String s = "uploadImage failed body code=" + body.code
                                + ", msg=" + body.msg
                                + ", url=" + (body.data != null ? body.data.url : null);
                        KLog.e(TAG,s);
                        // The failure label carries the server code and message, e.g. code -1 with
                        // message busy gives 失败(-1),busy.
                        result = "失败(" + body.code + ")," + body.msg;
                    }
                } else {
                    KLog.e(this.TAG, "uploadImage result is null");
                    result = "失败(result is null)";
                }
            } else {
                KLog.e(this.TAG, "uploadImage is not Successful, " + response.code());
                result = "失败(httpcode=" + response.code()+")";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "未知错误";
            FirebaseCrashlytics.getInstance().recordException(e);
        }finally {
            // Both events are recorded on every attempt whatever the outcome: the result label and
            // the DurationFormatter bucket of the elapsed milliseconds, e.g. 7300 ms gives 5~10s.
            StatsManager.getInstance().getStatisticsReporter().recordEvent("ServerImageHandlerUploadResult", result!=null?result:"未知错误");
            StatsManager.getInstance().getStatisticsReporter().recordEvent("ServerImageHandlerUploadSpendTime", DurationFormatter.getDurationRange(System.currentTimeMillis()-begin));
        }
        return null;
    }

    public interface ServerImageApi {
        @POST
        Call<MakeImageResponse> createMakeImageCall(@Url String url,
                                                    @Query("r") String route,
                                                    @Query("data") String imageUrl,
                                                    @Query("style") String style,
                                                    @Query("timestamp") String timeStamp,
                                                    @Query("sign") String sign);
        @POST
        Call<ServerImageQueryResponse> createQueryImageCall(@Url String url,
                                            @Query("r") String route,
                                            @Query("token") String token);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ServerImageMarker {}
}
