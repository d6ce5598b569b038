/*
 * Holds one upload request: the target link, the list of file parts, optional form params and
 * headers, and a priority that defaults to LOW. The Parcel constructor mirrors writeToParcel field
 * by field, so adding or reordering a field means changing both.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * 上传请求信息
 */
data class UploadInfo(

        /**
         * 要上传的链接
         */
        var url: String,

        /**
         * 要上传的文件
         */
        var multipart: ArrayList<Multipart>,

        var params: HashMap<String, String>? = null,

        var header: HashMap<String, String>? = null,

        /**
         * 请求优先级，默认为[Prioritylevel.LOW]
         */
        var priority: Int = Prioritylevel.LOW
) : Parcelable {

    /**
     * readList fills a new list using Multipart's class loader, so each element is rebuilt through
     * Multipart.CREATOR. readHashMap gives null when null was written, so a missing params or
     * header map stays null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            ArrayList<Multipart>().also { parcel.readList(it as MutableList<Any?>, Multipart::class.java.classLoader) },
            parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
            parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // The casts are needed because writeList and writeMap take untyped collections. writeMap
        // also accepts a null map.
        parcel.writeList(multipart as List<Any?>)
        parcel.writeMap(params as Map<Any?, Any?>?)
        parcel.writeMap(header as Map<Any?, Any?>?)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        override fun createFromParcel(parcel: Parcel): UploadInfo {
            return UploadInfo(parcel)
        }

        override fun newArray(size: Int): Array<UploadInfo?> {
            return arrayOfNulls(size)
        }
    }
}
