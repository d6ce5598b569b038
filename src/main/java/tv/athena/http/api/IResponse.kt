package tv.athena.http.api

/**
 * <p> Http Service Response
 */
interface IResponse<T> {

    /**
     * Implementations that do not override this report -1.
     */
    val statusCode: Int
        get() = -1

    val result: T?

    val request: IRequest<T>?

    val headers: Map<String, String>

    fun getHeader(key: String): String?

}
