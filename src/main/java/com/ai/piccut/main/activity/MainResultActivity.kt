/*
 * Shows the result screen once the app can read images: READ_MEDIA_IMAGES on API 33+,
 * WRITE_EXTERNAL_STORAGE below. initView offsets the toolbar, makes its navigation icon close the
 * screen, and starts the permission check. If the permission is already held, or once the request
 * returns with every result granted, showResultFragment adds MainResultFragment. It then copies
 * the selected indices and the DavinciResult from the intent into MainResultViewModel. If
 * permission is denied, only the toolbar is shown.
 */
package com.ai.piccut.main.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.ai.piccut.R
import com.ai.piccut.main.fragment.MainResultFragment
import com.ai.piccut.main.viewmodel.MainResultViewModel
import com.dralavo.davinci.DavinciResult
import tv.athena.klog.api.KLog

class MainResultActivity : BaseMainActivity() {

    /**
     * Created on first use in showResultFragment and scoped to this activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(MainResultViewModel::class.java)
    }

    /**
     * Maps view id to the found view; only ids that were found are stored.
     */
    private val viewCache = hashMapOf<Int, View>()

    override fun getLayoutId(): Int {
        return R.layout.activity_main_result
    }

    override fun initView() {
        findViewWithCached<Toolbar>(R.id.toolBar).let { adjustToolbarTopMargin(it) }
        findViewWithCached<Toolbar>(R.id.toolBar).setNavigationOnClickListener { onNavigationClick(this, it) }

        requestStoragePermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result must be granted. An empty grantResults array leaves the flag true, so the
        // fragment is shown.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            var allPermissionsGranted = true
            for (permission in grantResults) {
                KLog.i("MainResultActivity", "req permission result ====" + permission)
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    break
                }
            }

            if (allPermissionsGranted) {
                showResultFragment()
            }
        }
    }

    /**
     * T must match the real view type for the id; the cast is unchecked.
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

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = Manifest.permission.READ_MEDIA_IMAGES //Android 13
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                showResultFragment()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_STORAGE_PERMISSION)
            }
        } else {
            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                showResultFragment()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_STORAGE_PERMISSION)
            }
        }
    }

    /**
     * commitAllowingStateLoss is used because this can run from the permission callback after
     * state has been saved; a fragment is added only when the container does not already hold
     * one.
     */
    private fun showResultFragment() {
        // After recreation the container already holds the restored fragment, so no second one is
        // added.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.flContainer, MainResultFragment())
                .commitAllowingStateLoss()
        }


        // A missing extra or one of another type leaves davinciResult null, and the LiveData is
        // then left unchanged.
        val result = intent.getSerializableExtra("extra_output_result")
        var davinciResult: DavinciResult? = null
        if (result is DavinciResult) {
            davinciResult = result
        }

        // The indices are set only when the extra is present; otherwise the view model keeps its
        // current value.
        val select: IntArray? = intent.getIntArrayExtra("extra_select_ids")
        select?.let {
            viewModel.indices = it
        }
        //赋值
        davinciResult?.let {
            // The fragment commit runs asynchronously, but LiveData hands its latest value to an
            // observer when it starts observing, so this value still reaches observers added
            // later.
            viewModel.resultLiveData.value = it
        }
    }

    /**
     * The toolbar's navigation icon closes this screen.
     */
    protected fun onNavigationClick(activity: MainResultActivity, view: View) {
        activity.finish()
    }

    companion object {
        /**
         * Matches the request code used in requestStoragePermission and checked in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_STORAGE_PERMISSION = 200
    }
}
