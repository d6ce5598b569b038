/*
 * Holds one download request (link, target directory, file name, resume flag, priority) and makes
 * it Parcelable so it can be passed between components. The Parcel constructor reads fields in the
 * exact order writeToParcel writes them, so both must change together.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * 下载请求信息
 */
data class DownloadInfo(

        /**
         * 要下载的链接
         */
        var url: String,

        /**
         * 保存的文件目录
         */
        var filePath: String,

        /**
         * 保存的文件名
         */
        var fileName: String,

        /**
         * 是否支持断点续传，默认为否
         */
        var isContinuing: Boolean? = false,

        /**
         * 请求优先级，默认为[Prioritylevel.LOW]
         */
        var priority: Int = Prioritylevel.LOW
) : Parcelable {
    /**
     * Each non-null assert throws if that string was written as null. isContinuing comes back null
     * unless a Boolean was written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        // writeValue keeps a null isContinuing as null, which a plain boolean write could not do.
        parcel.writeValue(isContinuing)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the CREATOR name when rebuilding instances or arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            return DownloadInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }
}
