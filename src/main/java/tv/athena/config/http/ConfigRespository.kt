/*
 * Builds the configuration fetch request through the IHttpService obtained from Axis, choosing the
 * POST form when extend info is present and the GET form otherwise.
 */
package tv.athena.config.http

import org.json.JSONObject
import tv.athena.config.manager.data.ConfigRequest
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.util.FP

/**
 * <p> ConfigRequest Repository .
 */
object ConfigRespository {

    /**
     * 请求配置这项
     */
    fun requestConfigs(request: ConfigRequest): IRequest<ConfigResponse> {
        // With extend info, the request map entries and the extend info go together in one JSON
        // body, because the GET form only carries flat string pairs.
        if(!FP.empty(request.extendInfo)) {
            val jsonObject = JSONObject()
            for(entry in request.praseRequestMap().entries) {
                jsonObject.put(entry.key, entry.value)
            }
            // extendInfo must itself be JSON object text, otherwise the JSONObject constructor
            // throws JSONException out of this method.
            jsonObject.put("extendInfo", JSONObject(request.extendInfo))
            // The !! throws if no IHttpService is registered with Axis, on both branches.
            val service = Axis.getService(IHttpService::class.java)!!
            return service.create(ConfigApi::class.java)
                .postConfigs("application/json", jsonObject.toString())
        }
        return Axis.getService(IHttpService::class.java)!!.create(ConfigApi::class.java)
            .getConfigs(request.praseRequestMap())
    }




}
