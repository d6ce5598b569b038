/*
 * Posts named events, with optional extra data, as signed JSON to a report endpoint and ignores
 * the outcome. report starts an IO coroutine in viewModelScope, builds a map of the event, an MD5
 * signature, a seconds timestamp and a random nonce, serializes it with GsonUtils and sends it
 * through the ReportService client. Request failures are logged and turned into an error response,
 * so nothing reaches the caller.
 */
package com.dralavo.davinci.editor.viewmodel

import androidx.lifecycle.viewModelScope
import com.fenlatra.net.NetViewModel
import com.fenlatra.net.Rsp
import app.media.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.apache.commons.codec.digest.DigestUtils
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.klog.api.KLog
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone

class CommonViewModel : NetViewModel() {

    private val reportApi = createService(ReportService::class.java)

    /** 上报事件, 结果不做处理 */
    fun report(event: String, data: Map<String, Any?>? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val map = HashMap<String, Any>()

            // 生成sign
            val cal = Calendar.getInstance()
            cal.timeZone = TimeZone.getTimeZone("GMT")
            // Epoch time does not depend on the calendar's zone, so this is UTC seconds since the
            // epoch.
            val timestamp = cal.timeInMillis / 1000
            val appKey = "adr"
            // The nonce is a decimal string from 0 to 999999 with no padding.
            val nonce = "" + (Math.random() * 1000000).toInt()
            // The signature is the MD5 hex of appKey, event, nonce and timestamp joined in that
            // order; for example event "open", nonce "42" and timestamp 1000 hash the string
            // "adropen421000".
            val sign = DigestUtils.md5Hex(appKey.lowercase() + event + nonce + timestamp)

            map["event"] = event
            map["signature"] = sign
            map["timestamp"] = timestamp
            map["nonce"] = nonce

            // 写数据
            if (data != null) {
                // The data key is left out entirely when no data is given.
                map["data"] = data
            }

            val json = GsonUtils.toJson(map)
            val body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json)
            val rsp = try {
                withContext(Dispatchers.IO) {
                    try {
                        reportApi.postReport(body)
                    } catch (e: Throwable) {
                        KLog.e("NetViewModel", "request error", e)
                        // A failed request becomes an Rsp with code -925 and the error text, so
                        // the outer catch only covers failures of withContext itself.
                        Rsp<Any>(-925, e.toString())
                    }
                }
            } catch (e: Exception) {
                null
            } ?: return@launch

            if (rsp.data == null) {
                return@launch
            }
        }
    }

    interface ReportService {
        @POST("/picCut/misc/report")
        suspend fun postReport(@Body param: RequestBody): Rsp<Any>
    }
}
