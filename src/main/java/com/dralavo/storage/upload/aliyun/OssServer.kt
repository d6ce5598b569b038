package com.dralavo.storage.upload.aliyun

import com.dralavo.storage.upload.core.Rsp
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 用于从服务器拉取 OSS 上传文件的配置
 *
 */
interface OssServer {

    /**
     * 获取用于上传文件的配置信息
     *
     * @return 返回 oss 上传使用的配置
     */
    @POST("/public/getStsToken")
    fun getSTS(@Body reqBody: RequestBody): Observable<Rsp<TokenData>>

    /**
     * 获取 Fimo 上传文件的配置信息
     *
     * @return 返回 oss 上传使用的配置
     */
    @POST("/common/uploadInfo")
    fun getFimoSTS(@Body reqBody: RequestBody): Observable<FimoTokenData>
}
