/*
 * Declares the billing contract. Purchase state and readiness are exposed both as direct Boolean
 * checks and as LiveData; pending orders are exposed as LiveData of String, and sku details as
 * LiveData of nullable AugmentedSkuDetails. init takes a Context. Purchases and subscription
 * screens are started with a BillingIntent, and each of these calls returns a Boolean.
 */
package mt.service.billing

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData

import mt.database.entity.AugmentedSkuDetails

@Keep
interface IBillingService {
    fun isPurchased(): Boolean
    fun getIsPurchasedLiveData(): LiveData<Boolean>
    fun getSubscriptionPolicy(context: Context): String
    fun isBillingSupport():Boolean
    fun isReady(): Boolean
    fun getIsReadyLiveData(): LiveData<Boolean>
    fun queryPurchasesAsync()
    fun pendingOrderLiveData():LiveData<String>
    fun showPendingDialog(activity:FragmentActivity,sku:String)
    fun canPay():Boolean
    fun getAugmentedSkuDetailsLiveData(): LiveData<List<AugmentedSkuDetails?>>
    fun init(context:Context)
    fun makePurchase(activity:FragmentActivity, billingIntent: BillingIntent):Boolean
    fun justGotoSubActivity(activity: Activity, billingIntent: BillingIntent): Boolean
     /**
      * Unlike justGotoSubActivity, this method accepts any Context rather than only an Activity.
      */
     fun gotoSubActivity(activity: Context, billingIntent: BillingIntent): Boolean
}
