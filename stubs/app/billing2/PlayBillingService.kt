// Stand-in for the Google Play Billing implementation of IBillingService (Play Billing can't be had
// here): it answers "unpaid" and sells nothing; only a test's own call (setPurchasedForTest) may
// set it paid.
package app.billing2

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import mt.database.entity.AugmentedSkuDetails
import mt.service.billing.BillingIntent

class PlayBillingService : BaseBillingService() {
    private val purchased = MutableLiveData(false)
    private val ready = MutableLiveData(true)
    private val pendingOrder = MutableLiveData<String>()
    private val skuDetails = MutableLiveData<List<AugmentedSkuDetails?>>(emptyList())

    override fun isPurchased(): Boolean = purchased.value == true

    override fun getIsPurchasedLiveData(): LiveData<Boolean> = purchased

    override fun getSubscriptionPolicy(context: Context): String = ""

    override fun isBillingSupport(): Boolean = false

    override fun isReady(): Boolean = ready.value == true

    override fun getIsReadyLiveData(): LiveData<Boolean> = ready

    override fun queryPurchasesAsync() {
    }

    override fun pendingOrderLiveData(): LiveData<String> = pendingOrder

    override fun showPendingDialog(activity: FragmentActivity, sku: String) {
    }

    override fun canPay(): Boolean = false

    override fun getAugmentedSkuDetailsLiveData(): LiveData<List<AugmentedSkuDetails?>> = skuDetails

    override fun makePurchase(activity: FragmentActivity, billingIntent: BillingIntent): Boolean = false

    override fun justGotoSubActivity(activity: Activity, billingIntent: BillingIntent): Boolean = false

    override fun gotoSubActivity(activity: Context, billingIntent: BillingIntent): Boolean = false

    @VisibleForTesting
    fun setPurchasedForTest(paid: Boolean) {
        purchased.value = paid
    }
}
