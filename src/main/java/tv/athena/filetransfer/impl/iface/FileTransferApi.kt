/*
 * Declares the HTTP calls used for transfers: plain and ranged GETs return the body as an
 * InputStream, and a multipart POST returns the response as a String.
 */
package tv.athena.filetransfer.impl.iface

import java.io.InputStream
import tv.athena.http.api.IRequest
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.MultipartBody
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Url

interface FileTransferApi {

    @Get
    fun downloadFile(@Url url: String): IRequest<InputStream>

    /**
     * The range string is sent unchanged as the Range header; for example, bytes=1024- fetches
     * from the 1025th byte on.
     */
    @Get
    fun downloadContinueFile(@Url url: String, @Header(key = "Range") range: String): IRequest<InputStream>


    @Post
    fun uploadFile(@Url url: String,
                   @PartList file: List<MultipartBody>,
                   @PostParamMap map: HashMap<String, String>): IUpLoadRequest<String>


}
