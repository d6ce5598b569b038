/*
 * Carries the parameters of a purchase request as a Parcelable, so it can be passed between
 * Android components. These are the sku, several source and strategy tags, currency and amount, a
 * request code, an optional style flag and a string map of order data. The secondary constructor
 * reads a Parcel in exactly the order writeToParcel writes it, and CREATOR hands that constructor
 * to the framework.
 */
package mt.service.billing

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class BillingIntent(
    val sku:String,
    val from: String,
    val adFrom:String,
    val biid:String,
    val blStrategy:String,
    val dispatchID:String,
    val strategy:String,
    val adID:String,
    val currency: String,
    val amount: String,
    val blChId: String,
    val requestCode: Int,
    val firstSubscriptionStyle:Boolean?,
    val orderData:HashMap<String,String>
):Parcelable{
    companion object{
        @JvmField
        val CREATOR=object:Parcelable.Creator<BillingIntent>{
            override fun createFromParcel(source: Parcel): BillingIntent {
               return BillingIntent(source)
            }

            override fun newArray(size: Int): Array<BillingIntent?> {
               return arrayOfNulls(size)
            }

        }
    }
  /**
   * The eleven strings come first, then the Int, the Boolean and the map. Changing this order
   * without matching writeToParcel shifts every later value.
   */
  constructor(source:Parcel):this(
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readInt(),
      source.readValue(Boolean::class.java.classLoader) as Boolean?,
      source.readSerializable() as HashMap<String,String>
  )
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
       return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sku)
        dest.writeString(from)
        dest.writeString(adFrom)
        dest.writeString(biid)
        dest.writeString(blStrategy)
        dest.writeString(dispatchID)
        dest.writeString(strategy)
        dest.writeString(adID)
        dest.writeString(currency)
        dest.writeString(amount)
        dest.writeString(blChId)
        dest.writeInt(requestCode)
        // writeValue stores a type tag, so a null firstSubscriptionStyle survives the round trip
        // and is read back by readValue as a Boolean that may be null.
        dest.writeValue(firstSubscriptionStyle)
        // The map is written with Java serialization; the reading constructor casts it back to
        // HashMap<String, String>.
        dest.writeSerializable(orderData)
    }
}
