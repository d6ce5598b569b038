/*
 * Fetches the caller's IP-based location on a background coroutine and, when the server replies
 * with code 0 and a body, passes it on. The country and region go into DeviceInfo, the country
 * also becomes the request country, and a city or country name goes to the push service.
 */
package com.ai.piccut.main.viewmodel

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.melvirex.vfly.PushService
import com.fenlatra.motion.main.bean.IpBean
import com.fenlatra.net.CompositeRequestInitializer
import com.fenlatra.net.NetViewModel
import com.fenlatra.net.Rsp
import com.fenlatra.net.apiCall
import com.fenlatra.util.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.http.GET
import tv.athena.core.axis.Axis

class MainViewModel : NetViewModel() {
    private val ipService = createService(IpService::class.java)

    fun getIpInfo() {
        this.viewModelScope.launch(Dispatchers.IO) {
            // Any exception from the call becomes a null response, so a failed request skips all
            // updates below.
            val rsp = try {
                apiCall {
                    ipService.getIpInfo()
                }
            } catch (e: Exception) {
                null
            }
            val value = rsp?.data
            // Success needs a non-null body and code 0; anything else leaves every stored value
            // unchanged.
            if (rsp != null && value != null && rsp.code == 0) {
                DeviceInfo.setServerCountry(value.countryCode)
                // A non-empty debug country overrides the server country for requests, but the
                // server country is still stored above.
                if (!TextUtils.isEmpty(DeviceInfo.getDebugCountry())) {
                    CompositeRequestInitializer.setCountry(DeviceInfo.getDebugCountry())
                } else {
                    CompositeRequestInitializer.setCountry(value.countryCode)
                }
                // An empty city falls back to the country name; if both are empty, no location is
                // sent.
                var city = value.cityName
                if (TextUtils.isEmpty(city)) {
                    city = value.countryName
                }
                if (!TextUtils.isEmpty(city)) {
                    Axis.getService(PushService::class.java)?.setLocation(city!!)
                }
                // A null region is stored as an empty string.
                DeviceInfo.setServerRegion(value.regionName ?: "")
            }
        }
    }

    interface IpService {
        @GET("/misc/ipIp")
        suspend fun getIpInfo(): Rsp<IpBean?>
    }
}
