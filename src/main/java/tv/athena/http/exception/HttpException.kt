/*
 * An exception that pairs an integer code with its message.
 */
package tv.athena.http.exception

class HttpException(val code: Int, message: String) : Exception(message) {

}
