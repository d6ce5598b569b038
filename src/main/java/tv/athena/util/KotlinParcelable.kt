/*
 * A Parcelable whose describeContents is fixed at 0, leaving implementers only writeToParcel.
 */
package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * kotlin版本的使用Parcelable
 */
interface KotlinParcelable : Parcelable {
    override fun describeContents():Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int)

}
