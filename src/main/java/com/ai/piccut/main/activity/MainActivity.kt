/*
 * Runs the home screen: it hosts MainFragment in a container and a side drawer whose rows open web
 * pages, the app settings, feedback and a hidden debug screen. An optional "action" string from
 * the launch intent or a later new intent is handed to navigationFromAction. On API 33+ it asks
 * for notification permission and, after a denial, shows a rationale dialog once per install.
 * Pressing back opens an exit confirmation with a native ad instead of finishing. A static flag is
 * set in initView and cleared in onDestroy so other code can ask whether this screen is running.
 * Views are looked up through a per-instance cache.
 */
package com.ai.piccut.main.activity

import app.ad.AdIdManager
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.ai.piccut.R
import com.ai.piccut.main.fragment.MainFragment
import com.ai.piccut.main.viewmodel.MainViewModel
import com.ai.piccut.setting.DebugActivity
import com.ai.piccut.util.push.navigationFromAction
import com.ai.piccut.widget.dialog.ConfirmDialog
import com.ai.widget.text.AppTextView
import com.dralavo.commonutil.util.SharedPrefUtils
import com.dralavo.davinci.widget.dialog.ConfirmNativeAdDialog
import com.dralavo.router.RouterHelper
import com.fenlatra.feedbackapi.FeedbackParam
import com.fenlatra.feedbackapi.FeedbackService
import app.imagepick.ResourceImagePicker
import screen.ScreenUtils
import tv.athena.core.axis.Axis
import java.util.HashMap

class MainActivity : BaseMainActivity() {

    /**
     * Created on first access, which is the getIpInfo call in initView, and scoped to this
     * activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(MainViewModel::class.java)
    }

    /**
     * Maps view id to the found view; only non-null lookups are stored, so a missing id is
     * searched again on every call.
     */
    private val viewCache = hashMapOf<Int, View>()

    /**
     * Taps on the app name; it is not reset, so from the 20th tap on, each tap opens the password
     * dialog. It starts at 0 for every new instance.
     */
    private var debugTapCount = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        isAlive = true

        // Restores the debug row's visibility from the saved preference before any listeners are
        // attached.
        refreshDebugView()

        viewModel.getIpInfo()

        val fm = supportFragmentManager
        // After recreation the fragment manager restores the tagged fragment itself, so the tag
        // check keeps a second MainFragment from being added.
        if (fm.findFragmentByTag("MainFragment") == null) {
            fm.beginTransaction()
                .add(R.id.flContainer, MainFragment(), "MainFragment")
                .commit()
        }

        findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).let {
            // A transparent scrim leaves the content behind the open drawer undimmed; the listener
            // callbacks all do nothing.
            it.setScrimColor(Color.TRANSPARENT)
            it.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, offset: Float) {

                }

                override fun onDrawerOpened(drawerView: View) {

                }

                override fun onDrawerClosed(drawerView: View) {

                }

                override fun onDrawerStateChanged(newState: Int) {

                }

            })
        }
        // 调整 Toolbar 顶部 margin，避开状态栏区域
        findViewWithCached<Toolbar>(R.id.toolBar).let { adjustToolbarTopMargin(it) }
        findViewWithCached<Toolbar>(R.id.toolBar).setNavigationOnClickListener { onNavigationClick(this, it) }
        // The listener does nothing, but attaching it makes the menu panel clickable, so touches
        // on its empty area stop there.
        findViewWithCached<ConstraintLayout>(R.id.clMenu).setOnClickListener { onMenuClick(it) }
        findViewWithCached<LinearLayout>(R.id.llTermService).setOnClickListener { openUserAgreement(this, it) }
        findViewWithCached<LinearLayout>(R.id.llPrivacy).setOnClickListener { openPrivacyPolicy(this, it) }
        findViewWithCached<LinearLayout>(R.id.llAuth).setOnClickListener { onAuthClick(this, it) }
        findViewWithCached<LinearLayout>(R.id.llFeedback).setOnClickListener { onFeedbackClick(this, it) }
        findViewWithCached<AppTextView>(R.id.tvAppName).setOnClickListener { onVersionClick(this, it) }
        findViewWithCached<LinearLayout>(R.id.llDebug).setOnClickListener { onDebugClick(this, it) }

        // 处理通知栏跳转
        navigationFromAction(this, intent?.getStringExtra("action"))

        // Initialized after the navigation call and before the version text is set.
        ScreenUtils.getInstance().init(this)

        findViewWithCached<AppTextView>(R.id.tvVersion).text = "Version " + getString(R.string.app_version_name)

        // POST_NOTIFICATIONS is only a runtime permission from API 33 (TIRAMISU).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
    }

    /**
     * Back never finishes directly; only the exit dialog's confirm callback calls finish.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onDestroy() {
        isAlive = false
        super.onDestroy()
    }

    /**
     * Handles an action delivered to an instance that is already running, in the same way as
     * initView handles the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 在已有 Activity 中处理新的 Intent
        navigationFromAction(this, intent?.getStringExtra("action"))
    }

    /**
     * T must match the real view type for the id; the cast is unchecked here, so a wrong T fails
     * at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewWithCached(@IdRes id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    protected fun onMenuClick(view: View) {
        // 仅消费点击事件
    }

    /**
     * Opens the policy page through the router path "/web/interweb" with the page address in
     * "url", then closes the drawer.
     */
    protected fun openPrivacyPolicy(activity: MainActivity, view: View) {
        val params = HashMap<String, Any>()
        params["url"] = "https://api.docs.example/web/PicCutPrivacyPolicy.htm"
        RouterHelper.navigate(activity, RouterHelper.buildPath("/web/interweb", params))
        findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).closeDrawer(
            findViewWithCached<ConstraintLayout>(
                R.id.clMenu
            )
        )
    }

    /**
     * Same flow as openPrivacyPolicy with the user agreement page.
     */
    protected fun openUserAgreement(activity: MainActivity, view: View) {
        val params = HashMap<String, Any>()
        params["url"] = "https://api.docs.example/web/PicCutUserAgreement.htm"
        RouterHelper.navigate(activity, RouterHelper.buildPath("/web/interweb", params))
        findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).closeDrawer(
            findViewWithCached<ConstraintLayout>(
                R.id.clMenu
            )
        )
    }

    /**
     * The drawer closes even if opening settings failed, because openAppSettings catches its own
     * exceptions.
     */
    protected fun onAuthClick(activity: MainActivity, view: View) {
        activity.openAppSettings(activity)
        findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).closeDrawer(
            findViewWithCached<ConstraintLayout>(
                R.id.clMenu
            )
        )
    }

    protected fun onFeedbackClick(activity: MainActivity, view: View) {
        activity.openFeedback()
        findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).closeDrawer(
            findViewWithCached<ConstraintLayout>(
                R.id.clMenu
            )
        )
    }

    /**
     * For example, taps 1 to 19 only raise the count, and tap 20 is the first to show the dialog.
     */
    protected fun onVersionClick(activity: MainActivity, view: View) {
        activity.debugTapCount++
        if (activity.debugTapCount >= 20) {
            showDebugPasswordDialog()
        }
    }

    protected fun onDebugClick(activity: MainActivity, view: View) {
        DebugActivity.start(activity)
    }

    /**
     * On a match the debug row appears at once and the preference is saved, so refreshDebugView
     * shows it on later launches. Any other text does nothing, and the dialog still closes.
     */
    protected fun onDebugPasswordConfirmed(
        et: EditText,
        activity: MainActivity,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        if (et.text.toString() == "<debug-password>") {
            val llDebug = activity.findViewWithCached<LinearLayout>(R.id.llDebug)
            llDebug.visibility = View.VISIBLE
            SharedPrefUtils.putBoolean(R.string.pref_key_show_debug, true)
        }
    }

    protected fun onNavigationClick(activity: MainActivity, view: View) {
        activity.toggleDrawer()
    }

    /**
     * Opens or closes the clMenu panel depending on whether it is open now.
     */
    private fun toggleDrawer() {
        if (findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).isDrawerOpen(
                findViewWithCached<ConstraintLayout>(R.id.clMenu)
            )
        ) {
            findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).closeDrawer(
                findViewWithCached<ConstraintLayout>(
                    R.id.clMenu
                )
            )
        } else {
            findViewWithCached<DrawerLayout>(R.id.mainDrawLayout).openDrawer(
                findViewWithCached<ConstraintLayout>(
                    R.id.clMenu
                )
            )
        }
    }

    @RequiresApi(33)
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 10 is what onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the current permission state rather than grantResults. For example, on the first
        // denial the tip is shown and it sets the flag; its confirm asks again with code 10, and a
        // second denial finds the flag true, so no tip appears.
        if (requestCode == 10 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            && !SharedPrefUtils.getBoolean(R.string.pref_key_show_notify_tip, false)
        ) {
            showNotifyPermissionTip()
        }
    }

    /**
     * The entered text is read only when the positive button is pressed, and it is passed to
     * onDebugPasswordConfirmed.
     */
    private fun showDebugPasswordDialog() {
        val editText = EditText(this)
        AlertDialog.Builder(this)
            .setTitle("请写下你的心里话：")
            .setView(editText)
            .setPositiveButton("确定") { dialogInterface: DialogInterface, i: Int ->
                onDebugPasswordConfirmed(
                    editText,
                    this,
                    dialogInterface,
                    i
                )
            }
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    private fun refreshDebugView() {
        if (SharedPrefUtils.getBoolean(R.string.pref_key_show_debug, false)) {
            findViewWithCached<LinearLayout>(R.id.llDebug).visibility = View.VISIBLE
        } else {
            // GONE removes the row from the menu layout entirely, not just its drawing.
            findViewWithCached<LinearLayout>(R.id.llDebug).visibility = View.GONE
        }
    }

    private fun showExitDialog() {
        // Keeps the exit dialog from opening on a screen that is already closing.
        if (isFinishing) {
            return
        }
        // The ad id may be null when AdIdManager returns no ids. Confirm finishes the activity,
        // and cancel does nothing.
        val dialog = ConfirmNativeAdDialog(
            this,
            AdIdManager.getAdIds()?.homePageExitNativeAdId,
            getString(R.string.de_are_you_sure_to_exit),
            getString(R.string.de_exit),
            getString(R.string.de_cancel),
            { finish() },
            { })

        dialog.show()
    }

    private fun showNotifyPermissionTip() {
        val content = getString(R.string.notify_permission_tip)
        val cancel = getString(R.string.deny)
        val confirm = getString(R.string.allow)
        // Not cancelable, so the user has to pick one of the two buttons; confirm repeats the
        // request with code 10.
        val builder = ConfirmDialog.Builder()
            .setTitle(content)
            .setCancelText(cancel)
            .setConfirmText(confirm)
            .setConfirmListener(object : ConfirmDialog.Builder.ConfirmListener() {
                override fun onConfirm() {
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10)
                }
            })
            .setCancelable(false)
            .setFullScreen(true)
            .build()
        builder.showSafely(this)

        // The flag is saved as soon as the tip is shown, whichever button is pressed later.
        SharedPrefUtils.putBoolean(R.string.pref_key_show_notify_tip, true)
    }

    private fun openFeedback() {
        // If no FeedbackService is registered, the call returns without opening anything.
        val api = Axis.getService(FeedbackService::class.java)
        api?.let {
            // An image picker is supplied only when the service has none, so an existing one is
            // kept.
            if (null == it.imagePicker) {
                it.imagePicker = ResourceImagePicker()
            }
            it.gotoFeedback(this, FeedbackParam())
        }
    }

    /**
     * 跳转到系统应用信息页面
     */
    private fun openAppSettings(context: Context) {
        // Opens the system app-details page for this package. Any failure, such as no handler for
        // the intent, is printed and ignored.
        try {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * One flag shared by every instance in the process, read through isMainRunning.
         */
        private var isAlive = false

        fun start(context: Context, action: String) {
            val intent = Intent(context, MainActivity::class.java)
            //如果不是Activity(Application)则启动的时候需要 NEW_TASK
            if (context !is Activity) {
                // Without NEW_TASK, starting an activity from a non-activity context throws.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // An empty or null-like action adds no extra, and navigationFromAction then gets
            // null.
            if (!TextUtils.isEmpty(action)) {
                intent.putExtra("action", action)
            }
            context.startActivity(intent)
            // The fade transition applies only when the caller is an activity; other contexts get
            // the default animation.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
            }
        }

        fun isMainRunning(): Boolean {
            return isAlive
        }
    }
}
