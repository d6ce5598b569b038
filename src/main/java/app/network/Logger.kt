/*
 * Declares the debug and info logging calls that LogDelegate forwards.
 */
package app.network

interface Logger {
   fun d(tag: String, message: String)
   fun i(tag: String, message: String)
}
