/*
 * Declares a Retrofit POST to the root path that sends a StorageTokenReq and emits a
 * StorageTokenRsp, tagged with the "commui" servant and the "getStorageToken" function.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.dralavo.net.wup.converter.WupFunction
import com.dralavo.net.wup.converter.WupServant
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

@Keep
interface GcsTokenApi {

    @POST("/")
    @WupServant("commui")
    @WupFunction("getStorageToken")
    fun getGcsToken(
        @Body req: StorageTokenReq
    ): Observable<StorageTokenRsp>

}
