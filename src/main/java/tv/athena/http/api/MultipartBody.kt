package tv.athena.http.api

import java.io.File

/**
 * Plain IMultipartBody built from four constructor values; each interface property returns the
 * matching m-prefixed field, with mContentType backing mimeType.
 */
class MultipartBody(val mContentType: String, val mName: String, val mFileName: String?, val mFile: File) : IMultipartBody {

    override val mimeType: String
        get() = mContentType

    override val file: File
        get() = mFile

    override val fileName: String?
        get() = mFileName

    override val name: String
        get() = mName

}
