/*
 * Loads an image from the input Uri into a crop view, lets the user adjust the crop, and on the
 * done button writes the cropped bitmap to the output Uri's file path before finishing with
 * RESULT_OK. Callers launch it through start from a Fragment, which packs both Uris and a
 * CropOption into intent extras that onCreate reads back. The crop runs as a lifecycle-bound
 * coroutine: preDoCrop refuses overlapping runs, doCrop shows the loading dialog and takes the
 * crop, and saveCropBitmap scales, encodes and writes it on the IO dispatcher.
 */
package com.ai.material.videoeditor3.ui.cropper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ai.material.videoeditor3.R
import com.dralavo.commonutil.thread.ThreadUtils
import com.theartofdev.edmodo.cropper.CropImageView
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog
import com.yy.bi.videoeditor.widget.ViewTouchListener
import app.jalvevan.StatsManager
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

class VEImageCropperActivity : AppCompatActivity() {

    lateinit var cropImageView: CropImageView
    lateinit var closeView: ImageView
    lateinit var doneView: ImageView

    lateinit var inputUri: Uri

    lateinit var outputUri: Uri

    lateinit var mOption: CropOption

    /**
     * Holds the latest crop coroutine so preDoCrop can ignore taps while it is still running.
     */
    var cropJob: Job? = null

    val progressDialog by lazy {
        VeCommonLoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_editor_3_image_cropper_activity)
        // A missing Uri fails the !! check and a null option fails the non-null cast; either
        // exception closes the activity, and the return keeps initViews from touching unset
        // lateinit fields.
        try {
            inputUri = intent.getParcelableExtra(INPUT_URI)!!
            outputUri = intent.getParcelableExtra(OUTPUT_URI)!!
            mOption = intent.getSerializableExtra(OPTION) as CropOption
        } catch (e: Exception) {
            finish()
            return
        }
        KLog.i(TAG, "onCreate mInputUri=$inputUri, mOutputUri=$outputUri")
        initViews()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        closeView = findViewById(R.id.ve_image_crop_close)
        doneView = findViewById(R.id.ve_image_crop_done)
        cropImageView = findViewById(R.id.cropImageView)

        // The image is decoded on ThreadUtils' executor rather than the main thread, with the
        // view's progress bar shown while it loads.
        cropImageView.setImageUriAsync(inputUri, ThreadUtils.getExecutor())
        cropImageView.setShowProgressBar(true)

        val touchListener = ViewTouchListener()
        closeView.setOnTouchListener(touchListener)
        doneView.setOnTouchListener(touchListener)

        closeView.setOnClickListener {
            finish()
        }

        doneView.setOnClickListener {
            preDoCrop()
        }

        // Both values must be positive; the -1 defaults leave the crop ratio free.
        if (mOption.aspectX > 0 && mOption.aspectY > 0) {
            cropImageView.setAspectRatio(mOption.aspectX, mOption.aspectY)
        }
    }

    private fun preDoCrop() {
        KLog.i(TAG, "preDoCrop begin")
        if (cropJob?.isActive == true) {
            KLog.e(TAG, "cropJob isActive")
            return
        }

        cropJob = doCrop()
    }

    /**
     * Runs on Main so reading the crop, setResult and finish happen on the UI thread; only saving
     * moves to IO. A null crop shows a toast and leaves the activity open for another try.
     */
    private fun doCrop(): Job = lifecycleScope.launch(Dispatchers.Main) {
        try {
            showProgress()
            cropImageView.croppedImage?.also {
                saveCropBitmap(it)
                setResult(Activity.RESULT_OK)
                finish()
            } ?: run {
                KLog.e(TAG, "preDoCrop cropped == null")
                StatsManager.getInstance().getToastDisplay().showResource(R.string.video_editor_crop_image_fail)
            }
        } catch (e: CancellationException) {
            KLog.e(TAG, "doCrop abort. cancel by user.")
        } catch (e: Exception) {
            KLog.e(TAG, "doCrop failed", e)
            StatsManager.getInstance().getToastDisplay().showResource(R.string.video_editor_crop_image_fail)
        } finally {
            dismissDialog()
        }
    }

    private suspend fun saveCropBitmap(bitmap: Bitmap) = withContext(Dispatchers.IO) {
        val t = System.currentTimeMillis()
        var result = bitmap
        // Scaling applies only when both sizes are positive and ignores the crop's proportions: a
        // 600x400 crop with outputX=300, outputY=300 becomes 300x300, unfiltered.
        val scale = mOption.outputX > 0 && mOption.outputY > 0
        if (scale) {
            result = Bitmap.createScaledBitmap(result, mOption.outputX, mOption.outputY, false)
        }
        // Any unrecognised format code falls back to PNG.
        val format = when (mOption.outputFormat) {
            CropOption.FORMAT_JPEG -> Bitmap.CompressFormat.JPEG
            CropOption.FORMAT_WEBP -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.PNG
        }
        // Uses the Uri's path directly, so outputUri must point at a local file; the quality of 95
        // is ignored by PNG.
        FileOutputStream(outputUri.path).use {
            result.compress(format, 95, it)
        }
        // Keep the progress dialog visible for at least one second.
        val t1 = System.currentTimeMillis()
        // If saving took 300 ms, the IO thread sleeps the remaining 700 ms.
        if (t1 - t < 1000) {
            SystemClock.sleep(1000 - (t1 - t))
        }
    }

    private fun showProgress() {
        // Skips the dialog when the activity is already closing.
        if (isFinishing) {
            return
        }
        try {
            progressDialog.message = getString(R.string.video_editor_progress_wait)
            progressDialog.showLoading(this, "ve image loading progress")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissDialog() {
        // Dismisses only when the dialog reports it is showing.
        if (progressDialog.showsDialog) {
            progressDialog.dismiss()
        }
    }

    companion object {

        private const val TAG = "VEImageCropperActivity"
        private const val INPUT_URI = "INPUT_URI"
        private const val OUTPUT_URI = "OUTPUT_URI"
        private const val OPTION = "OPTION"

        fun start(
            f: Fragment?,
            inputUri: Uri,
            outputUri: Uri,
            option: CropOption?,
            reqCode: Int
        ) {
            // Returns silently when there is no fragment or it has no context to build the intent
            // from.
            f ?: return
            f.context ?: return
            KLog.d(TAG, "start inputUri=%s,outputUri=%s", inputUri.toString(), outputUri.toString())
            val intent = Intent(f.context, VEImageCropperActivity::class.java)
            intent.putExtra(INPUT_URI, inputUri)
            intent.putExtra(OUTPUT_URI, outputUri)
            intent.putExtra(OPTION, option)
            f.startActivityForResult(intent, reqCode)
        }
    }

    /**
     * Serializable so it can travel as an intent extra; -1 marks a size or ratio as unset.
     */
    class CropOption : java.io.Serializable {
        var aspectX: Int = -1
        var aspectY: Int = -1
        var outputX: Int = -1
        var outputY: Int = -1
        var outputFormat: Int = FORMAT_PNG

        companion object {
            const val FORMAT_PNG = 1
            const val FORMAT_JPEG = 2
            const val FORMAT_WEBP = 3
        }
    }
}
