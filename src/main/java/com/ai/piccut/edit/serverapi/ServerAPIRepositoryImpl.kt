/*
 * Turns the app's AI submit, AI query and file upload requests into blocking Retrofit calls and
 * always hands back a response object instead of throwing. Submit wraps the AI type and input
 * config in a JSON body signed with an MD5 of platform, AI type, nonce and timestamp. Upload sends
 * the file as one multipart part, with its MIME type taken from the URI, then from the path, then
 * defaulting to PNG. Both Retrofit services are built once in init and shared by every call.
 * Failures become responses carrying the HTTP code and message, or a fixed negative code when an
 * exception is thrown.
 */
package com.ai.piccut.edit.serverapi

import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.URLUtil

import apiresult.QueryResponse
import apiresult.SubmitResponse
import apiresult.UploadResult

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.serverapi.ServerAPIService

import app.json.JsonSerializer
import app.jalvevan.StatsManager

import java.io.File
import java.net.SocketTimeoutException
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import org.apache.commons.codec.digest.DigestUtils

@ServiceRegister(serviceInterface = ServerAPIService::class)
class ServerAPIRepositoryImpl : ServerAPIService {
    private val aiApi: AiApi
    private val uploadApi: UploadApi

    /**
     * The two services come from separate factory methods; the upload one backs only
     * createUploadCall, the other backs submit and query.
     */
    init {
        aiApi = ServerAIApiCreator.createService(AiApi::class.java)
        uploadApi = ServerAIApiCreator.createFileUploadService(UploadApi::class.java)
    }

    fun getMimeType(uri: Uri): String? {
        return if ("content".equals(uri.scheme, ignoreCase = true)) RuntimeInfo.getSAppContext().contentResolver.getType(
            uri
        ) else MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase(
                    Locale.getDefault()
                )
            )
    }

    fun getBaseUrl(): String {
        return ServerAIApiCreator.getBaseUrl()
    }

    /**
     * This value is the first piece of the signed string built in createSubmitCall.
     */
    fun getPlatform(): String {
        return "adr".lowercase(Locale.ROOT)
    }

    /**
     * Only the token reaches the request, as the "token" query parameter of ai/query.
     */
    fun createQueryCall(
        baseUrl: String,
        token: String
    ): Call<QueryResponse> = aiApi.query(token)

    fun createSubmitCall(
        aiType: String,
        cfg: InputBean.ServerInputCfg
    ): Call<SubmitResponse> {
        // The timestamp is in seconds, not milliseconds.
        val timestamp = System.currentTimeMillis() / 1000
        // The nonce is the decimal text of a random double below 1,000,000. The same string goes
        // into both the signature and the body, so both sides hash identical text.
        val nonce = "" + Math.random() * 1000000
        // The order is platform, AI type, nonce, timestamp; for example "adr" + "cut" + "523.5" +
        // "1000" gives "adrcut523.51000".
        val signature = getPlatform() + aiType + nonce + timestamp
        val map: MutableMap<String, Any> = HashMap()
        // Only the MD5 hex digest is sent as the signature, and the raw nonce and timestamp travel
        // beside it.
        map["signature"] = DigestUtils.md5Hex(signature)
        map["timestamp"] = timestamp
        map["nonce"] = nonce
        map["aiType"] = aiType
        map["data"] = cfg
        val jsonStr = JsonSerializer.toJson(map)
        // The whole map is posted as a single UTF-8 JSON body rather than as form fields.
        val body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr)
        return aiApi.submit(body)
    }

    fun createUploadCall(file: File): Call<UploadResult>? {
        val uri = Uri.fromFile(file)
        var mimeType = getMimeType(uri)
        // If the URI lookup finds nothing, the path's extension is tried next, and "image/png" is
        // used last, so the part always has a content type.
        if (mimeType == null) {
            mimeType = getMimeTypeFromUrl(file.absolutePath)
            if (mimeType == null) {
                mimeType = "image/png"
            }
        }
        val body: RequestBody = RequestBody.create(MediaType.parse(mimeType), file)
        // The file goes under the form field "upload" and keeps its own file name.
        val part = MultipartBody.Part.createFormData("upload", file.name, body)
        return uploadApi.uploadFile(part)
    }

    /**
     * execute() blocks the calling thread until the response arrives or fails.
     */
    override fun query(token: String): QueryResponse {
        return try {
            val response = createQueryCall(getBaseUrl(), token).execute()
            // isSuccessful means a 2xx status; any other status is copied into a fresh
            // QueryResponse.
            if (response.isSuccessful) {
                return response.body()!!
            }
            val queryResponse = QueryResponse()
            queryResponse.code = response.code()
            queryResponse.msg = response.message()
            queryResponse
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            val queryResponse = QueryResponse()
            queryResponse.code = -75 // 网络错误
            queryResponse.msg = "Network error."
            queryResponse
        }
    }

    /**
     * This follows the same pattern as query, but with the signed submit call and its own
     * exception code.
     */
    override fun requestApi(serverApiType: String, serverInputCfg: InputBean.ServerInputCfg): SubmitResponse {
        return try {
            val response = createSubmitCall(serverApiType, serverInputCfg).execute()
            if (response.isSuccessful) {
                return response.body()!!
            }
            val submitResponse = SubmitResponse()
            submitResponse.code = response.code()
            submitResponse.msg = response.message()
            submitResponse
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            val submitResponse = SubmitResponse()
            submitResponse.code = -76 //网络错误
            submitResponse.msg = "Network error."
            submitResponse
        }
    }

    override fun upload(file: File): UploadResult {
        val startTime = System.currentTimeMillis()
        // Reported as the upload result; stays null when nothing more specific is known
        var errMsg: String? = null
        return try {
            val response: Response<UploadResult> = createUploadCall(file)!!.execute()
            if (response.isSuccessful) {
                KLog.i("ServerAPIRepositoryImpl", "uploadFile is Successful")
                val result = response.body()
                if (result != null) {
                    // Success needs the result's own success flag, a non-null data field and an
                    // http or https URL. A 2xx reply without all three is still reported as a
                    // failure.
                    if (result.isSuccess() && result.data != null && URLUtil.isNetworkUrl(result.data!!.url)) {
                        KLog.i("ServerAPIRepositoryImpl", "uploadFile success " + result.data!!.url)

                        errMsg = "成功"
                        result
                    } else {
                        KLog.e(
                            "ServerAPIRepositoryImpl",
                            "uploadFile failed. code=" + result.code + ", msg=" + result.msg
                        )

                        // The failure result is rebuilt from code and msg only, so any data in the
                        // server's result is not passed on.
                        errMsg = "失败(" + result.code + ")," + result.msg
                        val uploadResponse = UploadResult()
                        uploadResponse.code = result.code
                        uploadResponse.msg = result.msg
                        uploadResponse
                    }
                } else {
                    // The body can be null on a 2xx reply, for example when the body is empty.
                    KLog.e("ServerAPIRepositoryImpl", "uploadFile result is null")

                    errMsg = "失败(result is null)"
                    val uploadResponse = UploadResult()
                    uploadResponse.code = -63 //网络错误
                    uploadResponse.msg = "Network error."
                    uploadResponse
                }
            } else {
                KLog.e(
                    "ServerAPIRepositoryImpl",
                    "uploadFile is not Successful, " + response.code()
                )

                errMsg = "失败(httpcode=" + response.code() + ")"
                val uploadResponse = UploadResult()
                uploadResponse.code = response.code()
                uploadResponse.msg = "Network error."
                uploadResponse
            }
        } catch (e: SocketTimeoutException) {
            KLog.e("ServerAPIRepositoryImpl", e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
            errMsg = e.message
            val uploadResponse = UploadResult()
            uploadResponse.code = -55 // Timeout
            uploadResponse.msg = "Timeout"
            uploadResponse
        } catch (e: java.lang.Exception) {
            KLog.e("ServerAPIRepositoryImpl", e.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
            errMsg = e.message
            val uploadResponse = UploadResult()
            uploadResponse.code = -58 // 网络错误
            uploadResponse.msg = "Network error."
            uploadResponse
        } finally {
            // This runs on every path, including thrown exceptions. A null errMsg, for example
            // after an exception with no message, falls back to a fixed label.
            StatsManager.getInstance().getStatisticsReporter()
                .recordEvent("ServerImageHandlerUploadResult", errMsg ?: "未知错误")
            // The elapsed time covers MIME lookup, request and parsing, and is reported as a
            // bucketed range instead of raw milliseconds.
            StatsManager.getInstance().getStatisticsReporter()
                .recordEvent(
                    "ServerImageHandlerUploadSpendTime",
                    DurationFormatter.getDurationRange(System.currentTimeMillis() - startTime)
                )
        }
    }

    /**
     * The relative paths resolve against the base URL of the service built in init.
     */
    interface AiApi {
        @POST("ai/submit")
        fun submit(@Body body: RequestBody?): Call<SubmitResponse>

        @POST("ai/query")
        fun query(
            @Query("token") token: String?
        ): Call<QueryResponse>
    }

    companion object {
        fun getMimeTypeFromUrl(url: String?): String? {
            // The extension comes from the end of the URL or path text; only a null extension
            // skips the lookup.
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
            return null
        }
    }
}
