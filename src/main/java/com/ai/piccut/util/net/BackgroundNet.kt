/*
 * Fetches one material configuration by id through a Retrofit service and reduces every outcome to
 * either a successful response or null. The request runs on the IO dispatcher. A thrown request
 * error is logged and replaced by a Rsp with code -925, which then fails the success check like
 * any other non-zero code.
 */
package com.ai.piccut.util.net

import com.dralavo.davinci.editor.pojo.MaterialItem
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.Rsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.klog.api.KLog

class BackgroundNet {
    private interface MaterialApi {

        @GET("/picCut/material/getMaterialConfById")
        suspend fun requestMaterialConfById(
            @Query("id")
            id: String
        ): Rsp<MaterialItem>?
    }

    private val api: MaterialApi =
        NetApiCreator.createService(MaterialApi::class.java)

    suspend fun getMaterialConfById(
        id: String
    ): Rsp<MaterialItem>? {

        return try {
            val response = withContext(Dispatchers.IO) {
                try {
                    api.requestMaterialConfById(
                        id
                    )
                } catch (t: Throwable) {
                    KLog.e(
                        "NetViewModel",
                        "request error",
                        t
                    )
                    Rsp<MaterialItem>(
                        -925,
                        t.toString()
                    )
                }
            }

            // Only code 0 counts as success, so a null body and every other code both give null.
            when (response != null && response.code == 0) {
                true -> response
                false -> null
            }
        } catch (e: Exception) {
            null
        }
    }
}
