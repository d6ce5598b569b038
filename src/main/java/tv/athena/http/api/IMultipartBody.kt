/*
 * Describes one file part of a multipart upload: MIME type, file, optional file name and field
 * name. The constants give standard multipart content types.
 */
package tv.athena.http.api

import java.io.File

/**
 * <p> multipartBody to server
 */
interface IMultipartBody {

    companion object {
        /**
         * Types a part list can be sent as.
         */
        const val FORM = "multipart/form-data" //e.g.:文件提交表单

        const val MIXED = "multipart/mixed"

        const val ALTERNATIVE = "multipart/alternative"

        const val DIGEST = "multipart/digest"

        const val PARALLEL = "multipart/parallel"
    }
    /**
     * 获取ContentType
     */
    val mimeType: String

    /**
     * 获取文件
     */
    val file: File

    /**
     * 获取文件名称
     */
    val fileName: String?

    /**
     * 获取Name
     */
    val name: String

}
