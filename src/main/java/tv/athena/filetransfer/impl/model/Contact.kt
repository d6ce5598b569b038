/*
 * Holds one transfer's URL, status and success flag, plus an optional previous status, progress,
 * message and JSON text.
 */
package tv.athena.filetransfer.impl.model

data class Contact(var url: String, var status: Int, var isSuccessful: Boolean,
                                             var oldStatus: Int? = 0,
                                             var progress: Int? = 0,
                                             var msg: String? = null,
                                             var jsonString: String? = null)
