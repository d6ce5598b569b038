/*
 * Holds IP geolocation fields that Gson parses, each mapped from a snake_case JSON key through
 * @SerializedName.
 */
package com.fenlatra.motion.main.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String that defaults to null, so any key missing from the JSON stays
 * null. Latitude, longitude and utc_offset are kept as text, so numeric use needs parsing.
 */
@Keep
data class IpBean(
    @SerializedName("city_name")
    var cityName: String? = null,
    @SerializedName("continent_code")
    var continentCode: String? = null,
    @SerializedName("country_code")
    var countryCode: String? = null,
    @SerializedName("country_name")
    var countryName: String? = null,
    @SerializedName("idd_code")
    var iddCode: String? = null,
    @SerializedName("isp_domain")
    var ispDomain: String? = null,
    @SerializedName("latitude")
    var latitude: String? = null,
    @SerializedName("longitude")
    var longitude: String? = null,
    @SerializedName("owner_domain")
    var ownerDomain: String? = null,
    @SerializedName("region_name")
    var regionName: String? = null,
    @SerializedName("timezone")
    var timezone: String? = null,
    @SerializedName("utc_offset")
    var utcOffset: String? = null
)
