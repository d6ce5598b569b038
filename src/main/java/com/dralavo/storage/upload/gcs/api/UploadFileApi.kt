/*
 * Declares two Retrofit POST calls whose target URL is passed in on each call. Each call emits the
 * whole Response, so callers can read the status code and headers as well as the body.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

@Keep
interface UploadFileApi {

    @POST
    fun getUploadLocation(
        @Url url: String?,
        @Header("X-Upload-Content-Type") xUploadType: String?,
        @Header("X-Upload-Content-Length") xUploadLen: String?,
        @Header("Authorization") token: String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") contentLen: String?,
        @Body body: RequestBody?
    ): Observable<Response<ResponseBody>>

    /**
     * The call classes pass the file's MIME type, its byte length and the file as the body.
     * Because the result type is nullable, they chain on it with ?.
     */
    @POST
    fun gcsResumeableUpload(
        @Url url: String?,
        @Header("Content-Type") contentType: String?,
        @Header("Content-Length") len: Long,
        @Body body: RequestBody?
    ): Observable<Response<ResponseBody>>?

}
