/*
 * Describes one file part of an upload: a required local file path, plus an optional file name,
 * content type and the key that wraps the file. The Parcel constructor reads the four strings in
 * the order writeToParcel writes them.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

data class Multipart(

        /**
         * 上传文件的本地目录
         */
        val mFile: String,

        /**
         * 文件名
         */
        var mFileName: String? = null,

        /**
         * 文件类型
         */
        var mContentType: String? = null,

        /**
         * 用于包裹文件的键值
         */
        var mName: String? = null
) : Parcelable {
    /**
     * Only mFile is asserted non-null, so a null written there throws; the three optional fields
     * may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mFile)
        parcel.writeString(mFileName)
        parcel.writeString(mContentType)
        parcel.writeString(mName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR by name to rebuild Multipart objects and arrays.
     */
    companion object CREATOR : Parcelable.Creator<Multipart> {
        override fun createFromParcel(parcel: Parcel): Multipart {
            return Multipart(parcel)
        }

        override fun newArray(size: Int): Array<Multipart?> {
            return arrayOfNulls(size)
        }
    }
}
