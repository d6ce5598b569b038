/*
 * Declares the two HTTP calls that fetch configuration from the /configs/mob path, resolved
 * against the base URL registered under BASE_URL_KEY. The GET form sends the request fields as
 * query parameters; the POST form sends a prebuilt body string with an explicit Content-Type
 * header.
 */
package tv.athena.config.http

import tv.athena.config.manager.AppConfig.BASE_URL_KEY
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.Post

interface ConfigApi {

    /**
     * 配置项拉取.
     */
    @Get(baseUrlMapping = BASE_URL_KEY, url = "/configs/mob")
    fun getConfigs(@GetParamMap data: Map<String, String>): IRequest<ConfigResponse>

    /**
     * 配置项拉取.
     */
    @Post(baseUrlMapping = BASE_URL_KEY, url = "/configs/mob")
    fun postConfigs(
        @Header(key = "Content-Type")
        contentType: String,
        @Body
        expendInfo: String
    ): IRequest<ConfigResponse>
}
