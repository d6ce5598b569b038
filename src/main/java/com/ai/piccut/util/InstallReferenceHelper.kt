/*
 * Reads install referrer details and sends them as a stats event until a stored flag marks them
 * handled. initIfNotHandled checks that flag, and initConnection opens the referrer client. The
 * client's setup callback passes the details to handleReferrerDetails, which reports them and sets
 * the flag, and endReferrerConnection then closes the client. The flag is set only after a
 * successful report, so a failed or empty response is retried on a later initIfNotHandled.
 */
package com.ai.piccut.util

import android.content.Context
import app.stats.StatsDispatcher
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.dralavo.commonutil.util.PreferenceUtil
import tv.athena.klog.api.KLog

class InstallReferenceHelper(val context: Context) {

    companion object

    /**
     * Built lazily, so creating the helper touches nothing until initConnection runs.
     */
    val referenceClient by lazy { InstallReferrerClient.newBuilder(context).build() }

    fun initIfNotHandled() {
        val isAlreadyHandled: Boolean = PreferenceUtil.getBoolean(
            "key_is_already_handle_referrer",
            false
        )
        if (!isAlreadyHandled) {
            initConnection()
        }
    }

    fun initConnection() {
        KLog.i("InstallReferenceHelper", "initConnection")
        try {
            // startConnection returns at once, and the outcome arrives later through this
            // listener.
            referenceClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                // Reading installReferrer can throw if the service is gone; the
                                // surrounding catch logs it and still closes the connection.
                                referenceClient.installReferrer?.apply {
                                    handleReferrerDetails(this)
                                } ?: run {
                                    KLog.w(
                                        "InstallReferenceHelper",
                                        "initConnection onInstallReferrerSetupFinished referrerDetails is null"
                                    )
                                }
                                // Every branch of the setup callback ends the connection, since
                                // the details are read only once.
                                endReferrerConnection()
                            } catch (e: Exception) {
                                KLog.w(
                                    "InstallReferenceHelper",
                                    "initConnection onInstallReferrerSetupFinished exception ${e.message}"
                                )
                                endReferrerConnection()
                            }
                        }
                        else -> {
                            KLog.w(
                                "InstallReferenceHelper",
                                "initConnection onInstallReferrerSetupFinished failed with code $responseCode"
                            )
                            endReferrerConnection()
                        }
                    }
                }

                // Only logs and does not reconnect; if this happens before the details are
                // handled, the flag stays unset and a later initIfNotHandled starts over.
                override fun onInstallReferrerServiceDisconnected() {
                    KLog.w(
                        "InstallReferenceHelper",
                        "initConnection onInstallReferrerServiceDisconnected"
                    )
                }
            })
        } catch (e: Exception) {
            // A failure to start still ends the connection so the client is released.
            KLog.w("InstallReferenceHelper", "initConnection exception ${e.message}")
            endReferrerConnection()
        }
    }

    fun endReferrerConnection() {
        // Errors from endConnection are only logged, so callers never see them.
        try {
            referenceClient.endConnection()
        } catch (e: Exception) {
            KLog.w("InstallReferenceHelper", "end exception ${e.message}")
        }
    }

    /**
     * Nullable strings become empty and numeric fields are turned into strings, so every map value
     * is non-null; a missing install version, for example, is sent as an empty c_version.
     */
    fun handleReferrerDetails(referrerDetails: ReferrerDetails) {
        val referrerUrl = referrerDetails.installReferrer
        val versionCode = referrerDetails.installVersion
        val map = hashMapOf<String, String>(
            "c_install_referrer" to (referrerUrl ?: ""),
            "c_gp_instant_para" to referrerDetails.googlePlayInstantParam.toString(),
            "c_version" to (versionCode ?: ""),
            "c_ref_begin_timestamp" to referrerDetails.installBeginTimestampSeconds.toString(),
            "c_ref_begin_s_timestamp" to referrerDetails.installBeginTimestampServerSeconds.toString(),
            "c_ref_click_timestamp" to referrerDetails.referrerClickTimestampSeconds.toString(),
            "c_ref_click_s_timestamp" to referrerDetails.referrerClickTimestampServerSeconds.toString()
        )
        StatsDispatcher.getInstance().onEventWithMap(
            "key_install__referrer",
            "install referrer",
            map
        )
        // Set only after the event is dispatched, which is what stops initIfNotHandled from
        // connecting again.
        PreferenceUtil.putBoolean2("key_is_already_handle_referrer", true)
        KLog.i("InstallReferenceHelper", "handleInstallData complete")
    }
}
