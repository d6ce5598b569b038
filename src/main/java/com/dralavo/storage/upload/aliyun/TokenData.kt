package com.dralavo.storage.upload.aliyun

import androidx.annotation.Keep

/**
 * getSTS 的数据：STS 凭证、OSS endpoint、对象名、公开访问地址前缀和存储桶
 */
@Keep
data class TokenData(
    val info: Info,
    val endpoint: String,
    val object_key: String,
    val server_name: String,
    val bucket_name: String
) {
    @Keep
    data class Info(val access_key_id: String, val access_key_secret: String, val security_token: String)
}

/**
 * getFimoSTS 的应答，没有 code/data 外层
 */
@Keep
data class FimoTokenData(
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val endpoint: String,
    val filename: String,
    val domain: String,
    val bucketName: String
)
