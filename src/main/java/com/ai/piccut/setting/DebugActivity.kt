/*
 * Debug screen that shows build, version, device id and push-token details and lets a tester
 * change stored settings. These are the ad display flag, the test or production address, two ad
 * switches and a country override. onCreate sets the layout first, then fills each view from
 * stored values, and attaches listeners only after that. onClick handles taps on the two switcher
 * layouts, writing the toggled value and refreshing its label; as its toast says, those two
 * changes apply only after a restart. The country override typed here is read by MainViewModel
 * when it chooses the request country.
 */
package com.ai.piccut.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.ai.piccut.R
import com.google.android.material.textfield.TextInputEditText
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.commonutil.util.TestAddressPrefs
import com.melvirex.vfly.PushService
import com.fenlatra.util.DeviceInfo
import java.util.Locale
import tv.athena.core.axis.Axis

class DebugActivity : AppCompatActivity() {

    companion object {

        /**
         * 启动调试界面
         */
        fun start(context: Context) {
            val starter = Intent(context, DebugActivity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (context !is Activity) {
                starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(starter)
        }
    }


    /**
     * Writes the field's whole text on every edit, so clearing the field stores an empty string,
     * which MainViewModel's TextUtils.isEmpty check treats as no override.
     */
    class CountryTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            DeviceInfo.setDebugCountry(s?.toString())
        }
    }

    /**
     * Its signature matches View.OnClickListener, so it can be passed as a method reference for
     * the back button.
     */
    fun finishActivity(v: View) = finish()

    /**
     * Its signature matches CompoundButton.OnCheckedChangeListener, and it stores isChecked under
     * is_open_ad_in_test_group on each toggle.
     */
    fun onAdSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceUtil.putBoolean2("is_open_ad_in_test_group", isChecked)
    }

    /**
     * Stores isChecked under key_is_ignore_ad_config each time the switch is toggled.
     */
    fun onIgnoreAdConfigChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceUtil.putBoolean2("key_is_ignore_ad_config", isChecked)
    }

    /**
     * 构建时间+git+rsa，可以作为参考构建信息用
     */
    val buildInfo: String?
        get() {
            // Both values come from the application context's string resources, joined with a
            // dash, for example T and G give T-G.
            val gitRsa = RuntimeContext.getApplicationContext().getString(R.string.git_rsa)
            val buildTime = RuntimeContext.getApplicationContext().getString(R.string.build_time)
            return buildTime + "-" + gitRsa
        }

    val appVersionName: String?
        get() {
            // Stays null if the package manager is missing or the lookup throws; String.format
            // then prints the text null in the version line.
            var versionName: String? = null
            try {
                val packageManager = application.packageManager
                if (packageManager != null) {
                    val packInfo = packageManager.getPackageInfo(packageName, 0)
                    versionName = packInfo?.versionName
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return versionName
        }


    fun onClick(v: View) {
        when (v.id) {
            R.id.mAdSwitcherLayout ->  {
                // Reads the show-ad flag with a default of false, stores its inverse, then
                // refreshes the label so it matches the new value.
                PreferenceUtil.putBooleanByRes(R.string.pref_key_show_ad, !PreferenceUtil.getBooleanByRes(R.string.pref_key_show_ad, false))
                updateAdSwitcherText()
                Toast.makeText(this, "重启应用后才生效", Toast.LENGTH_LONG).show()
            }

            R.id.mTestSwitcherLayout -> {
                // Clears the push token, if the service resolves, before toggling the address,
                // then refreshes the label.
                Axis.getService(PushService::class.java)?.clearToken()
                TestAddressPrefs.toggleTestAddress()
                updateTestSwitcherText()
                Toast.makeText(this, "重启应用后才生效", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById in the update and setup calls below.
        setContentView(R.layout.activity_debug)
        updateTestSwitcherText()
        updateAdSwitcherText()

        showBuildInfo()
        setupDeviceInfo()
        setupCountryInput()

        findViewById<TextView>(R.id.tvBack).setOnClickListener(this::finishActivity)
        setupSwitches()
    }

    /**
     * With no stored value the default false selects the off label.
     */
    fun updateAdSwitcherText() {
        if (PreferenceUtil.getBooleanByRes(R.string.pref_key_show_ad, false)) {
            findViewById<TextView>(R.id.mAdSwitcherTv).setText("开启广告（仅 Debug包有效）")
        } else {
            findViewById<TextView>(R.id.mAdSwitcherTv).setText("关闭广告（仅 Debug包有效）")
        }
    }

    fun updateTestSwitcherText() {
        if (TestAddressPrefs.isTestAddress()) {
            findViewById<TextView>(R.id.mTestSwitcherTv).setText("测试环境")
        } else {
            findViewById<TextView>(R.id.mTestSwitcherTv).setText("正式环境")
        }
    }

    fun showBuildInfo() {
        // For example, version name 1.2 and version code 5 give PicCut Version:1.2-5 in the second
        // field.
        findViewById<TextView>(R.id.buildTv).text = String.format(Locale.US, "构建时间:%s", buildInfo)

        findViewById<TextView>(R.id.versionTv).text = String.format(
            Locale.US, "%s Version:%s-%d",
            "PicCut", appVersionName, DeviceInfo.getVersionCode()
        )
    }

    fun setupCountryInput() {
        // The saved value is put in before the watcher is attached, so restoring it does not
        // trigger a write back through the watcher.
        findViewById<TextInputEditText>(R.id.countryEt).setText(DeviceInfo.getDebugCountry())
        findViewById<TextInputEditText>(R.id.countryEt).addTextChangedListener(CountryTextWatcher())
    }

    fun setupSwitches() {
        // The checked state is restored before the listener is set, so this restore does not call
        // onAdSwitchChanged.
        findViewById<SwitchCompat>(R.id.sc_open_ad)
            .setChecked(PreferenceUtil.getBoolean("is_open_ad_in_test_group", false))
        findViewById<SwitchCompat>(R.id.sc_open_ad)
            .setOnCheckedChangeListener(this::onAdSwitchChanged)

        // Same order as above: restore first, then attach onIgnoreAdConfigChanged.
        findViewById<SwitchCompat>(R.id.sc_ad_config)
            .setChecked(PreferenceUtil.getBoolean("key_is_ignore_ad_config", false))
        findViewById<SwitchCompat>(R.id.sc_ad_config)
            .setOnCheckedChangeListener(this::onIgnoreAdConfigChanged)
    }

    fun setupDeviceInfo() {
        findViewById<TextInputEditText>(R.id.deviceEt).setText(DeviceInfo.getWellatoId())
        // The token field is filled only when PushService resolves; otherwise it keeps what the
        // layout gives it.
        Axis.getService(PushService::class.java)?.let { service ->
            findViewById<TextInputEditText>(R.id.pushTokenEt).setText(service.getToken())
        }
    }


}
