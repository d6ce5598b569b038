/*
 * Declares the Retrofit endpoints for multipart uploads: one posts to any caller-given URL with
 * query parameters, and one posts a single part to a fixed path.
 */
package com.ai.piccut.edit.serverapi

import apiresult.UploadResult
import model.MultipartUploadResponse

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface UploadApi {

    @Multipart
    @POST
    fun uploadMultipart(
        @Url url: String?,
        @QueryMap map: MutableMap<String, String>?,
        @Part upload: MultipartBody.Part?
    ): Call<MultipartUploadResponse>?

    @Multipart
    @POST("/fUpload")
    fun uploadFile(
        @Part file: MultipartBody.Part?
    ): Call<UploadResult>?

}
