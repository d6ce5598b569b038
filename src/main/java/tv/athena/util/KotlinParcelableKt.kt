/*
 * Builds Parcelable.Creator objects from a lambda and stores booleans in parcels as Ints.
 */
@file:JvmName("KotlinParcelableKt")

package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Reified T lets arrayOfNulls build a correctly typed array in newArray.
 */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> {
    return object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T {
            return create(source)
        }

        override fun newArray(size: Int): Array<T?> {
            return arrayOfNulls(size)
        }
    }
}

// 以Int形式读写Boolean
fun Parcel.readBoolean(): Boolean {
    // Any nonzero Int reads as true; writeBoolean writes only 1 or 0.
    return readInt()!= 0
}

fun Parcel.writeBoolean(value: Boolean) {
    writeInt(if (value) 1 else 0)
}
