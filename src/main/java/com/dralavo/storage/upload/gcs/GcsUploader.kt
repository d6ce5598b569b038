/*
 * Uploads a local file to cloud storage in three chained steps. First it fetches a storage token
 * from the app's backend. Then it opens a resumable upload session by posting cache-control
 * metadata to a URL derived from the token response. Finally it hands the session location, taken
 * from a response header, to a call object that sends the file. Both upload methods share the
 * first two steps and differ only in that final call object. The API proxies are created lazily
 * from the shared Retrofit instance.
 */
package com.dralavo.storage.upload.gcs

import android.text.TextUtils
import com.dralavo.arch.observable.ObservableFactory
import com.dralavo.common.AppHostInfoService
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.dralavo.common.ZCOMM.UserId
import com.dralavo.storage.upload.core.Uploader
import com.dralavo.storage.upload.gcs.api.GcsTokenApi
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.call.UploadFileCall
import com.dralavo.storage.upload.gcs.call.UploadFileMultiCall
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.file.MimeUtils
import app.network.LogDelegate
import app.network.UploadResult
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONStringer
import java.io.File

object GcsUploader : Uploader {
    /**
     * Wraps the value as a one-key JSON object, e.g. "max-age=60" gives
     * {"cacheControl":"max-age=60"}. On a JSONException it prints the trace and returns an empty
     * string, which the caller still sends as the session body.
     */
    private fun buildCacheControl(cacheControl: String): String {
        return try {
            JSONStringer().`object`().key("cacheControl").value(cacheControl).endObject().toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * uploadUrl is not set here; it is filled in only after the session request returns its
     * location header.
     */
    private fun toUploadRequest(stsRsp: StorageTokenRsp, filePath: String): GcsUploadRequest = GcsUploadRequest().apply {
        this.objectName = buildObjectName(filePath, stsRsp.sFilename)
        this.uploadFilePath = filePath
        this.token = stsRsp.sAccessToken
        this.domain = stsRsp.sDomain
        this.bucketName = stsRsp.sBucketName
        this.cacheControl = stsRsp.sCacheControl
    }

    /**
     * Appends the local file's extension to the server-given name.
     */
    private fun buildObjectName(filePath: String, fileName: String?): String {
        val index = filePath.lastIndexOf(".")
        var suffix = ""

        if (index != -1) {
            val temp = filePath.substring(index)
            // The suffix runs from the last dot of the whole path and is kept only if it is five
            // characters or fewer, dot included. So "a/b.jpeg" with name "x1" gives "x1.jpeg",
            // while "a/b.backup" gives just "x1".
            if (!TextUtils.isEmpty(temp) && temp.length <= 5) { //support .png .jpeg
                suffix = temp
            }
        }
        return fileName + suffix
    }

    /**
     * Fills the token request's user id from the app identity service, so each upload asks for a
     * fresh token.
     */
    private fun buildTokenRequest(): StorageTokenReq {
        val userId = AppHostInfoService.appIdentity
        val id = UserId().apply {
            iAppId = userId.appId
            lUid = userId.userId
            sVersion = userId.userAgent
            sGuid = userId.deviceId
            sCountry = userId.country
        }
        return StorageTokenReq().apply {
            tId = id
        }
    }

    override fun uploadFile(filePath: String): Observable<UploadResult> {
        // The token request is built when uploadFile is called, not when the Observable is
        // subscribed.
        return gcsTokenApi.getGcsToken(buildTokenRequest())
                .map { stsRsp -> toUploadRequest(stsRsp, filePath) }
                .observeOn(Schedulers.io())
                .flatMap { uploadRequest ->
                    val resumeUrl = uploadRequest.gcsResumableMateUrl()
                    LogDelegate.i("GcsUploader", "uploadFile resumeUrl:$resumeUrl")
                    // A null cache-control value becomes "" and is still wrapped, giving
                    // {"cacheControl":""}.
                    val cacheControl = buildCacheControl(uploadRequest.cacheControl ?: "")
                    LogDelegate.i("GcsUploader", "cacheControl:$cacheControl")
                    val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), cacheControl)
                    // The file's MIME type and byte size go in as headers before any file data is
                    // sent. File.length() is 0 for a missing file.
                    val contentMate = uploadApi.getUploadLocation(
                            resumeUrl,
                            MimeUtils.getMimeType(File(filePath)),
                            File(filePath).length().toString(),
                            "Bearer ${uploadRequest.token}",
                            "application/json; charset=UTF-8",
                            cacheControl.toByteArray().size.toString(),
                            requestBody
                    )
                    contentMate
                            .observeOn(Schedulers.io())
                            .map { response ->
                                val location = response.headers()["location"]
                                LogDelegate.i("GcsUploader", "uploadFile location:$location")
                                // If the response has no location header, uploadUrl is set to null
                                // and passed on to the upload call unchanged.
                                uploadRequest.uploadUrl = location
                                uploadRequest
                            }
                }
                .observeOn(Schedulers.io())
                .flatMap { uploadRequest ->
                    ObservableFactory.fromCallback(UploadFileCall(uploadRequest, uploadApi))
                }
    }

    /**
     * Same token and session steps as uploadFile. The final upload is built through fromEmitter
     * with UploadFileMultiCall instead of fromCallback.
     */
    override fun uploadFileWithProgress(filePath: String): Observable<UploadResult> {
        return gcsTokenApi.getGcsToken(buildTokenRequest())
                .map { stsRsp -> toUploadRequest(stsRsp, filePath) }
                .observeOn(Schedulers.io())
                .flatMap { uploadRequest ->
                    val resumeUrl = uploadRequest.gcsResumableMateUrl()
                    LogDelegate.i("GcsUploader", "uploadFileWithProgress resumeUrl:$resumeUrl")
                    val cacheControl = buildCacheControl(uploadRequest.cacheControl ?: "")
                    LogDelegate.i("GcsUploader", "cacheControl:$cacheControl")
                    val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), cacheControl)
                    val contentMate = uploadApi.getUploadLocation(
                            resumeUrl,
                            MimeUtils.getMimeType(File(filePath)),
                            File(filePath).length().toString(),
                            "Bearer ${uploadRequest.token}",
                            "application/json; charset=UTF-8",
                            cacheControl.toByteArray().size.toString(),
                            requestBody
                    )

                    contentMate
                            .observeOn(Schedulers.io())
                            .map { response ->
                                val location = response.headers()["location"]
                                LogDelegate.i("GcsUploader", "uploadFileWithProgress location:$location")
                                uploadRequest.uploadUrl = location
                                uploadRequest
                            }
                }
                .observeOn(Schedulers.io())
                .flatMap { uploadRequest ->
                    ObservableFactory.fromEmitter(UploadFileMultiCall(uploadRequest, uploadApi))
                }
    }
    /**
     * Delegates unchanged, so this path behaves exactly like uploadFileWithProgress.
     */
    override fun uploadFileWithProgressForFimo(filePath: String): Observable<UploadResult> = uploadFileWithProgress(filePath)

    /**
     * The Retrofit instance is first read on the first upload, not when the object is initialised.
     */
    private val gcsTokenApi: GcsTokenApi by lazy { AppHostInfoService.retrofit.create(GcsTokenApi::class.java) }

    private val uploadApi: UploadFileApi by lazy { AppHostInfoService.retrofit.create(UploadFileApi::class.java) }
}
