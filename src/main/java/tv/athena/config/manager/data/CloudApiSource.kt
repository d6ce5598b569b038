/*
 * Fetches configs for a request from the network through ConfigRespository and turns its callback
 * into the onResponse/onError pair that IDataSource expects; this source can only be read, so
 * updateConfigs throws.
 */
package tv.athena.config.manager.data

import tv.athena.config.http.ConfigRespository
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class CloudApiSource : IDataSource {

    /**
     * 从云端获取
     */
    override fun getConfigs(
        request: ConfigRequest,
        onResponse: (ConfigResponse) -> Unit, onError: ((Throwable?) -> Unit)?
    ) {
        // The call is enqueued, so the result arrives later through the callback instead of when
        // getConfigs returns.
        ConfigRespository.requestConfigs(request).enqueue(object : ICallback<ConfigResponse> {
            override fun onFailure(request: IRequest<ConfigResponse>, e: Throwable?) {
                onError?.invoke(e)
            }

            override fun onResponse(response: IResponse<ConfigResponse>) {
                // A response without a result is reported as an error, so onResponse only receives
                // a non-null ConfigResponse; when onError is null the failure is silently dropped.
                response.getResult()?.let {
                    onResponse.invoke(it)
                } ?: onError?.invoke(Exception("ConfigResponse is null"))
            }
        })
    }

    /**
     * 更新云端请求来的配置
     */
    override fun updateConfigs(response: ConfigResponse) {
        // Writes go to the cache source instead; ConfigDataProvider calls updateConfigs only on
        // ConfigCacheSource.
        throw RuntimeException("Not Support operation")
    }
}
