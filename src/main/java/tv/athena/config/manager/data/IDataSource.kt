/*
 * Contract for fetching configs for a request through callbacks, and for taking a response through
 * updateConfigs.
 */
package tv.athena.config.manager.data

interface IDataSource {
    fun getConfigs(
        request: ConfigRequest,
        callback: (ConfigResponse) -> Unit,
        errorCallback: ((Throwable?) -> Unit)? = null
    )

    fun updateConfigs(configResponse : ConfigResponse)
}
