/*
 * Serializable Gson model that pairs a nullable domain with a nullable ip.
 */
package com.fenlatra.download

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ResDomain(
    @SerializedName("domain") var domain: String? = null,
    @SerializedName("ip") var ip: String? = null
) : Serializable
