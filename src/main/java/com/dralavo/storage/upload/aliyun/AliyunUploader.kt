/*
 * Uploads a local file to OSS in two stages. First it posts a signed JSON body (event, nonce,
 * timestamp, MD5 signature) to the server to get STS credentials, an endpoint, a bucket and an
 * object key. It then builds an AliyunUploadRequest and hands it to AliyunUpload or
 * AliyunProgressUpload through ObservableFactory. All three upload methods share one OSS client
 * and credential provider held in this object. createOssIfNeed rebuilds them only when the
 * returned credentials or endpoint differ from the cached ones.
 */
package com.dralavo.storage.upload.aliyun

import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.google.gson.Gson
import com.dralavo.arch.observable.ObservableFactory
import org.apache.commons.codec.digest.DigestUtils
import com.dralavo.storage.upload.core.Uploader
import app.network.NetworkConfig
import app.network.UploadResult
import io.reactivex.Observable
import java.util.HashMap
import java.util.Locale
import java.security.SecureRandom
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 通过服务器下发的 STS 凭证把文件上传到阿里云 OSS
 */
object AliyunUploader : Uploader {

    /**
     * Created on first use, so NetworkConfig.retrofit must be ready before the first upload
     * starts.
     */
    private val mOssServer: OssServer by lazy { NetworkConfig.retrofit.create(OssServer::class.java) }

    private val mRandom = SecureRandom()

    init {
        // Turns on OSS SDK logging once, when this object is first initialized.
        OSSLog.enableLog()
    }

    /**
     * Assigned only in createOssIfNeed, which every upload path calls before it reads mOss.
     */
    private lateinit var mOss: OSS
    private lateinit var mTokenProvider: OSSStsTokenCredentialProvider
    private lateinit var mEndPoint: String

    /**
     * Synchronized so that uploads mapping responses on different threads do not interleave the
     * check and the rebuild of the three shared fields. For example, the same key id, secret and
     * token with a new endpoint still forces a new client.
     */
    @Synchronized private fun createOssIfNeed(access_key_id: String, access_key_secret: String, security_token: String, endpoint: String) {

        var needRenevOss = false
        // On the first call the lateinit fields are unset, so a client is always created.
        if (!::mTokenProvider.isInitialized || !::mEndPoint.isInitialized) {
            needRenevOss = true
        } else if (mTokenProvider.accessKeyId != access_key_id) {
            needRenevOss = true
        } else if (mTokenProvider.secretKeyId != access_key_secret) {
            needRenevOss = true
        } else if (mTokenProvider.securityToken != security_token) {
            needRenevOss = true
        } else if (this.mEndPoint != endpoint) {
            needRenevOss = true
        }

        if (needRenevOss) {
            // The provider and endpoint are stored before the client is built, so the next
            // comparison sees the values this client uses.
            mTokenProvider = OSSStsTokenCredentialProvider(access_key_id, access_key_secret, security_token)
            this.mEndPoint = endpoint
            val conf = ClientConfiguration()
            // The connection and socket timeouts are 60 s each, with at most 5 parallel requests
            // and 2 retries after an error.
            conf.connectionTimeout = 60 * 1000
            conf.socketTimeout = 60 * 1000

            conf.maxConcurrentRequest = 5
            conf.maxErrorRetry = 2

            mOss = OSSClient(NetworkConfig.getAppContext(), endpoint, mTokenProvider, conf)
        }

    }

    // 在 objectName 后追加源文件的扩展名（含点不超过 5 个字符）
    private fun appendFileExtension(filePath: String, objectName: String): String {
        var name = objectName
        // The extension starts at the last dot of the path. It is kept only if it is at most 5
        // characters including the dot. For example, "a.jpeg" gives ".jpeg", while "a.mpeg4"
        // gives nothing. With no dot the name is returned unchanged.
        val dot = filePath.lastIndexOf(".")
        var ext = ""
        if (dot != -1) {
            val temp = filePath.substring(dot)
            if (!TextUtils.isEmpty(temp) && temp.length <= 5) {
                ext = temp
            }
        }
        name += ext
        return name
    }

    /**
     * Gives a single result from the callback-based AliyunUpload, without progress.
     */
    override fun uploadFile(filePath: String): Observable<UploadResult> {
        val body = HashMap<String, Any>()

        val event = "STSToken"
        val appID = "adr".lowercase(Locale.ROOT)
        // The timestamp is in seconds, not milliseconds.
        val timestamp = System.currentTimeMillis() / 1000

        // The nonce is from 0 to 999999 as an unpadded decimal, so 42 becomes "42".
        val nonce = mRandom.nextInt(1000000).toString()
        // Order matters for the signature. With nonce "42" and timestamp 100, raw is
        // "adrSTSToken42100".
        val raw = appID + event + nonce + timestamp

        // A 32-character lowercase hex MD5 of raw, which the server must rebuild from the same
        // fields.
        val signature = DigestUtils.md5Hex(raw)
        body["event"] = event
        body["signature"] = signature
        body["timestamp"] = timestamp
        body["nonce"] = nonce
        val reqBody =
            RequestBody.create(MediaType.parse("application/json;charset=utf-8"), Gson().toJson(body))

        // An UploadException thrown here reaches the subscriber as onError, and no upload is
        // attempted.
        return mOssServer.getSTS(reqBody).map { wupResult ->
            if (wupResult.code < 0 || wupResult.data == null) {
                throw UploadException("getSTS fail code=${wupResult.code}")
            }
            // The data is non-null here because of the check above.
            val data = wupResult.data!!
            val access_key_id = data.info.access_key_id
            val access_key_secret = data.info.access_key_secret
            val security_token = data.info.security_token
            val endpoint = data.endpoint
            // Runs before the request is built, so mOss matches the credentials just received.
            createOssIfNeed(access_key_id, access_key_secret, security_token, endpoint)
            // For example, object_key "u/abc" and file "/x/a.jpg" give "u/abc.jpg".
            val objectName: String = appendFileExtension(filePath, data.object_key)
            AliyunUploadRequest(
                if (data.server_name.endsWith("/")) {
                    data.server_name
                        .toString() + objectName
                } else data.server_name.toString() + "/" + objectName,
                objectName,
                filePath,
                data.bucket_name,
                mOss)
        }.flatMap {
            // Swaps the request for the upload Observable that emits the UploadResult.
            ObservableFactory.fromCallback(AliyunUpload(it))
        }
    }

    /**
     * Has the same token request and URL building as uploadFile, but the upload reports progress
     * through an emitter.
     */
    override fun uploadFileWithProgress(filePath: String): Observable<UploadResult> {
        val body = HashMap<String, Any>()
        val event = "STSToken"
        val appID = "adr".lowercase(Locale.ROOT)
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = mRandom.nextInt(1000000).toString()
        val raw = appID + event + nonce + timestamp
        val signature = DigestUtils.md5Hex(raw)
        body["event"] = event
        body["signature"] = signature
        body["timestamp"] = timestamp
        body["nonce"] = nonce
        val reqBody =
            RequestBody.create(MediaType.parse("application/json;charset=utf-8"), Gson().toJson(body))

        // A negative code or missing data aborts the chain with UploadException.
        return mOssServer.getSTS(reqBody).map { wupResult ->
            if (wupResult.code < 0 || wupResult.data == null) {
                throw UploadException("getSTS fail code=${wupResult.code}")
            }
            val data = wupResult.data!!
            val access_key_id = data.info.access_key_id
            val access_key_secret = data.info.access_key_secret
            val security_token = data.info.security_token
            val endpoint = data.endpoint
            // The client is refreshed before mOss is captured into the request below.
            createOssIfNeed(access_key_id, access_key_secret, security_token, endpoint)
            val objectName: String = appendFileExtension(filePath, data.object_key)

            AliyunUploadRequest(
                if (data.server_name
                        .endsWith("/")
                ) data.server_name.toString() + objectName else data.server_name.toString() + "/" + objectName,
                objectName,
                filePath,
                data.bucket_name,
                mOss)
        }.flatMap {
            // The emitter-based upload can emit several UploadResult values, such as progress
            // updates, before it finishes.
            ObservableFactory.fromEmitter(AliyunProgressUpload(it))
        }
    }

    /**
     * 通过 getFimoSTS 获取上传配置后带进度上传
     */
    override fun uploadFileWithProgressForFimo(filePath: String): Observable<UploadResult> {
        val body = HashMap<String, Any>()
        val event = "STSToken"
        val appID = "adr".lowercase(Locale.ROOT)
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = mRandom.nextInt(1000000).toString()
        val raw = appID + event + nonce + timestamp
        val signature = DigestUtils.md5Hex(raw)
        body["event"] = event
        body["signature"] = signature
        body["timestamp"] = timestamp
        body["nonce"] = nonce
        val reqBody =
            RequestBody.create(MediaType.parse("application/json;charset=utf-8"), Gson().toJson(body))

        // This response is not wrapped in Rsp, so there is no code or data check. The fields are
        // read straight from the result.
        return mOssServer.getFimoSTS(reqBody).map { result ->
            val access_key_id = result.accessKeyId
            val access_key_secret = result.accessKeySecret
            val security_token = result.securityToken
            val endpoint = result.endpoint
            createOssIfNeed(access_key_id, access_key_secret, security_token, endpoint)
            // filename plays the role of the object key here, and gets the source file's
            // extension.
            val objectName: String = appendFileExtension(filePath, result.filename)

            AliyunUploadRequest(
                if (result.domain.endsWith("/")) {
                    result.domain.toString() + objectName
                } else {
                    result.domain.toString() + "/" + objectName
                },
                objectName,
                filePath,
                result.bucketName,
                mOss)
        }.flatMap {
            // Uses the same progress upload as uploadFileWithProgress, driven by the other config
            // source.
            ObservableFactory.fromEmitter(AliyunProgressUpload(it))
        }
    }
}
