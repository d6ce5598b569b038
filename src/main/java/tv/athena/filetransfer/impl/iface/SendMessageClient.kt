/*
 * Delivers a status code and its data for the transfer at a URL.
 */
package tv.athena.filetransfer.impl.iface

interface SendMessageClient {
     fun sendMessage(url: String, code: Int = 0, data: Any)
}
