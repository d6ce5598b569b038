/*
 * Declares three upload calls that each take a local file path and return an Observable of
 * UploadResult; @Keep stops shrinking from removing it.
 */
package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import io.reactivex.Observable
import app.network.UploadResult

@Keep interface Uploader {
    /**
     * 将filePath上传到远程并且返回远程路径
     */
    fun uploadFile(filePath : String): Observable<UploadResult>

    fun uploadFileWithProgress(filePath : String) : Observable<UploadResult>

    fun uploadFileWithProgressForFimo(filePath : String) : Observable<UploadResult>
}
