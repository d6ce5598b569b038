/*
 * Registers itself for activity lifecycle callbacks at init and re-queries purchases each time an
 * activity starts, unless that activity's local class name contains the billing library's package
 * prefix. The query itself, queryPurchasesAsync, is implemented outside this class. Nothing
 * triggers a query until init has registered the callbacks.
 */
package app.billing2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import mt.service.billing.IBillingService

abstract class BaseBillingService :IBillingService, Application.ActivityLifecycleCallbacks {
    private val proxyActivityNames = listOf<String>(
        "com.android.billingclient.api.ProxyBillingActivity"
    )
    /**
     * Matched as a substring of localClassName, so any activity whose name contains this prefix is
     * skipped.
     */
    private val billingPackagePrefix = "com.android.billingclient"

    override fun init(application: Context) {
        // Accepts an Application directly or through applicationContext, and throws for anything
        // else; calling init twice registers the callbacks twice, so each start then queries
        // twice.
        if (application is Application) {
            application.registerActivityLifecycleCallbacks(this)
        } else if (application.applicationContext is Application) {
            (application.applicationContext as Application).registerActivityLifecycleCallbacks(this)
        } else {
            throw IllegalArgumentException("billing init context must be application.")
        }
    }

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity?) {
        // Skip the billing library's own activities
        if (activity?.localClassName?.contains(billingPackagePrefix) == true) {
            return
        }
        // Runs on every activity start, including each return to the foreground and each restart
        // after a configuration change.
        queryPurchasesAsync()
    }

    override fun onActivityResumed(activity: Activity?) {

    }

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }
}
