/*
 * Shows a feedback screen where the user picks one of four problem types, writes text, may attach
 * one image, and submits through FeedbackViewModel. onCreate sets the layout, reads the
 * FeedbackParam extra, fills and selects the type views, and then wires clicks and the result
 * observer. This order matters because the lazy binding needs the content view, and setupViews
 * iterates typeViews. Image picking goes through the FeedbackService picker with request code 621
 * and comes back in onActivityResult.
 */
package com.fenlatra.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.fenlatra.feedback.databinding.FeedbackActivityBinding
import com.fenlatra.feedback.viewmodel.FeedbackViewModel
import com.fenlatra.feedbackapi.FeedbackParam
import com.fenlatra.feedbackapi.FeedbackService
import com.fenlatra.feedbackapi.ImagePickParam
import app.toast.ToastHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil
import app.ui.applyImmersiveBar
import app.ui.dismissLoading
import app.ui.showLoading

/**
 * 意见反馈页面
 */
class FeedbackActivity : AppCompatActivity(), View.OnClickListener {

    companion object Launcher {

        /**
         * The param is stored under the key "from", which readIntentParam reads back with
         * getParcelableExtra.
         */
        fun start(context: Context, param: FeedbackParam) {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra("from", param)
            context.startActivity(intent)
        }

    }

    /**
     * Binds to the first child of the content frame, so it is valid only after setContentView; its
     * first use is in initTypeViews, after that call.
     */
    private val binding by lazy { FeedbackActivityBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) }

    private val typeViews = HashSet<TextView>()
    private var selectedTypeTv: TextView? = null
    /**
     * File path of the picked image, null until one is picked; it is sent as pics.
     */
    private var imagePath: String? = null
    private var param: FeedbackParam? = null

    private val viewModel by lazy { ViewModelProvider(this).get(FeedbackViewModel::class.java) }

    private fun readIntentParam() {
        // Stays null when the extra is missing, and submitFeedback then sends app_id -1 and a null
        // channel.
        param = intent.getParcelableExtra("from")
    }

    private fun setupViews() {
        binding.submitTv.setOnClickListener(this)
        binding.imageContainer.setOnClickListener(this)
        binding.backButton.setOnClickListener(this)
        binding.submitTv.isEnabled = true

        // Runs after initTypeViews has filled the set; otherwise no type view would get a
        // listener.
        typeViews.forEach {
            it.setOnClickListener { _ -> selectType(it) }
        }

        // Every result hides the loading that submitFeedback showed. A code of 0 or above counts
        // as success and closes the screen, while a negative code shows a toast containing the
        // code.
        viewModel.feedbackResult.observe(this@FeedbackActivity) { result ->
            dismissLoading()
            if (result.code >= 0) {
                ToastHelper.showRes(R.string.fb_submit_success)
                finish()
                KLog.i("FeedbackActivity", "feedback result code=${result.code} msg=${result.msg}")
            } else {
                ToastHelper.show(resources.getString(R.string.fb_toast_http_error2, result.code))
                KLog.i("FeedbackActivity", "feedback result code=${result.code} msg=${result.msg}, reason:${result.reason}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersiveBar()
        setContentView(R.layout.feedback_activity)

        readIntentParam()
        initTypeViews(savedInstanceState)
        setupViews()
    }

    private fun initTypeViews(savedInstanceState: Bundle?) {
        typeViews.add(binding.typeBugTv)
        typeViews.add(binding.typeSuggestionTv)
        typeViews.add(binding.typeViolationTv)
        typeViews.add(binding.typeOtherTv)
        // Bug is the default choice; savedInstanceState is not read, so a recreated activity
        // starts with bug selected again.
        selectType(binding.typeBugTv)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 621 is the request code that pickImage passes in ImagePickParam.
        if (requestCode == 621) {
            // If the service or picker is absent or returns null, the result is dropped.
            val s = Axis.getService(FeedbackService::class.java)?.imagePicker
                ?.onActivityResult(requestCode, resultCode, data) ?: return

            // Only the first path is used; an empty list keeps any earlier image.
            if (s.isNotEmpty()) {
                imagePath = s[0]
                binding.uploadIv.setImageURI(Uri.parse("file://$imagePath"))
                // INVISIBLE hides the hint but keeps its layout space.
                binding.uploadTv.visibility = View.INVISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgFl -> pickImage()
            R.id.submitTv -> submitFeedback()
            R.id.btnBackIv -> finish()
        }
    }

    private fun pickImage() {
        val p = ImagePickParam(621, 1)
        // Does nothing when no FeedbackService or imagePicker is available.
        Axis.getService(FeedbackService::class.java)?.imagePicker?.onImgPick(this, p)
    }

    private fun selectType(v: TextView) {
        selectedTypeTv = v
        // The chosen view gets the selected background and opaque black text, and all the others
        // get the normal background and semi-transparent black.
        v.setBackgroundResource(R.drawable.feedback_select_type_bg_selector)
        v.setTextColor(Color.parseColor("#000000"))
        typeViews.filterNot { it == v }.forEach {
            it.setBackgroundResource(R.drawable.feedback_type_bg_selector)
            it.setTextColor(Color.parseColor("#40000000"))
        }
    }

    private fun submitFeedback() {
        // Only an empty string is rejected, so whitespace-only text still submits.
        if (TextUtils.isEmpty(binding.contentEt.text.toString())) {
            ToastUtil.showToast(R.string.fb_enter_your_opinion)
            return
        }
        showLoading()
        // The contact field is sent as sales_uid, and the text of the selected type view is sent
        // as problemType.
        viewModel.feedback(
            lifecycleOwner = this,
            app_id = param?.from ?: -1,
            content = binding.contentEt.text.toString(),
            problemType = selectedTypeTv?.text.toString(),
            sales_uid = binding.contactEt.text.toString(),
            channel = param?.materialId,
            pics = imagePath
        )
    }

}
