/*
 * Gathers user feedback, uploads a zipped log and an optional image, then posts a feedback request
 * carrying the returned urls. feedback runs three steps in a fixed order: uploadLogFile, then
 * uploadImageFile, then feedbackForFileUrl, each step starting the next from its callback. Each
 * upload is an RxJava subscription whose url lands in a fresh MutableLiveData. uploadFile observes
 * that LiveData with the caller's LifecycleOwner and turns its first non-null value into a plain
 * callback. The request outcome is published on feedbackResult.
 */
package com.fenlatra.feedback.viewmodel

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.dralavo.storage.upload.aliyun.AliyunUploader
import com.fenlatra.feedback.bean.FeedbackRequestBody
import com.fenlatra.feedback.utils.getLogZip
import com.fenlatra.net.NetViewModel
import com.fenlatra.net.Rsp
import com.fenlatra.net.apiCall
import result.FeedbackResult
import app.network.UploadResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.reflect.KFunction1
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.http.Body
import retrofit2.http.POST
import tv.athena.util.RuntimeInfo

class FeedbackViewModel : NetViewModel() {

    /**
     * The service interface is turned into a callable implementation by the inherited
     * createService, and every feedback post goes through it.
     */
    private val api: FeedbackViewModel.FeedbackApi = createService(FeedbackViewModel.FeedbackApi::class.java)

    val feedbackResult = MutableLiveData<FeedbackResult>() //反馈给后台的结果的livedata

    interface FeedbackApi {
        @POST("/picCut/misc/feedback")
        suspend fun postFeedback(
            @Body body: FeedbackRequestBody
        ): Rsp<Any>
    }


    /**
     * The upload runs on the io scheduler and its results are delivered on the main thread. Only
     * an emission with isComplete posts its url, so progress emissions post nothing, and an error
     * posts an empty string. For a blank path only a toast is shown and nothing is posted, so an
     * observer of the LiveData gets no value.
     */
    private fun dealUploadFile(
        file_path: String,
        obs: KFunction1<String, Observable<UploadResult>>,
        callback: MutableLiveData<String>
    ) {
        if (file_path.isNotBlank()) {
            val file = File(file_path).let {
                return@let if (it.exists()) {
                    it
                } else {
                    null
                }
            }
            // When the file is missing, file is null, so this let yields a null disposable instead
            // of subscribing.
            val disposable = file?.let {
                return@let obs.invoke(it.absolutePath).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe({ result ->
                        if (result.isComplete) {
                            //上传成功
                            callback.postValue(result.url)
                        }
                    }, { throwable ->
                        throwable?.printStackTrace()
                        callback.postValue("")
                    })
            }
            // A missing file gives no subscription. The LiveData then gets an empty string.
            if (disposable == null) {
                callback.postValue("")
                Toast.makeText(
                    RuntimeInfo.sAppContext,
                    "没有有效的上传文件", Toast.LENGTH_SHORT
                ).show()
                return
            }
        } else {
            Toast.makeText(
                RuntimeInfo.sAppContext,
                "没有有效的上传文件", Toast.LENGTH_SHORT
            ).show()
            return
        }
    }



    fun feedback(
        lifecycleOwner: LifecycleOwner,
        app_id: Int,
        content: String,
        problemType: String,
        sales_uid: String?,
        channel: String?,
        pics: String?
    ) {

        // The request is posted only after the log step and then the image step have each called
        // back. A failed or missing upload calls back with an empty url.
        this.viewModelScope.launch(Dispatchers.IO) {

            // Both holders are filled inside the callbacks and read only in the innermost one,
            // which runs after both writes.
            val picList: ArrayList<String> = ArrayList()
            var logFileUrl: String = ""
            uploadLogFile(lifecycleOwner) { logUrl ->
                if (logUrl.isNotEmpty()) {
                    logFileUrl = logUrl
                }
                // The callbacks are plain lambdas, so a new viewModelScope coroutine is needed to
                // call the suspending uploadImageFile and feedbackForFileUrl from them.
                viewModelScope.launch {
                    uploadImageFile(pics, lifecycleOwner) { picUrl ->
                        if (picUrl.isNotEmpty()) {
                            picList.add(picUrl)
                        }
                        viewModelScope.launch {
                            feedbackForFileUrl(
                                content,
                                problemType,
                                sales_uid,
                                logFileUrl,
                                picList
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Any exception from apiCall becomes a null response. A response with code 0 posts code 0.
     * Otherwise the response's own code is posted, or -110 when there is no response at all.
     */
    suspend fun feedbackForFileUrl(
        content: String?,
        feedbackType: String?,
        contact: String?,
        logUrl: String,
        images: ArrayList<String>
    ) {
        val body = FeedbackRequestBody(
            feedbackType = feedbackType, contact = contact,
            content = content, logUrl = logUrl,
            images = images
        )

        val feedbackResponse = try {
            apiCall {
                api.postFeedback(body)
            }
        } catch (e: Exception) {
            null
        }

        if (feedbackResponse != null && feedbackResponse.code == 0) {
            feedbackResult.postValue(FeedbackResult(feedbackResponse.code, "success"))
        } else {
            feedbackResult.postValue(
                FeedbackResult(
                    feedbackResponse?.code ?: -110, "success"
                )
            )
        }
    }

    /**
     * 调用阿里云上传接口把图片等文件上传至服务器
     * 返回一个 liveData 给观察者，上传完成后会回传结果:url
     */
    @SuppressLint("CheckResult")
    fun upLoadFileToServer(file_path: String): MutableLiveData<String> {
        // Each call creates its own LiveData, so observers of one upload never see another
        // upload's url.
        val liveData = MutableLiveData<String>()
        dealUploadFile(
            file_path,
            AliyunUploader::uploadFileWithProgress,
            callback = liveData
        )
        return liveData
    }

    /**
     * 上传文件，拿到url后回调一次
     */
    private fun uploadFile(
        file_path: String,
        lifecycleOwner: LifecycleOwner,
        url: (String) -> Unit
    ) {

        // LiveData.observe must be called on the main thread, which is why both callers switch to
        // Dispatchers.Main before calling this.
        val uploadFileToServer = upLoadFileToServer(file_path)
        uploadFileToServer.observe(
            lifecycleOwner,
            object : Observer<String> {
                override fun onChanged(t: String?) {
                    // A failed upload posts an empty string, not null, so failures still reach the
                    // callback and let the chain continue.
                    if (t != null) {
                        url.invoke(t)
                        // Removing the observer after the first value makes the callback
                        // fire at most once per upload.
                        uploadFileToServer.removeObserver(this)
                    }
                }
            }
        )
    }


    /**
     * 上传图片文件，没有图片时回调空字符串
     */
    private suspend fun uploadImageFile(
        image_path: String?, lifecycleOwner: LifecycleOwner,
        url: (String) -> Unit
    ) {
        withContext(Dispatchers.Main) {
            //上传图片文件
            if (image_path.isNullOrEmpty()) {
                // With no image the callback fires at once with an empty string, so the feedback
                // request is still sent.
                url.invoke("")
            } else {
                uploadFile(image_path, lifecycleOwner, url)
            }
        }
    }

    /**
     * 上传日志文件
     */
    private suspend fun uploadLogFile(
        lifecycleOwner: LifecycleOwner,
        logFileUrl: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        // A failure while building the log zip is treated like having no log: it gives null and an
        // empty url.
        val logZipFile = try {
            getLogZip()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (logZipFile == null) {
            //日志上传失败了
            logFileUrl.invoke("")
        } else {
            // Zipping runs on IO, but the upload's LiveData has to be observed on the main thread.
            withContext(Dispatchers.Main) {
                uploadFile(logZipFile, lifecycleOwner, logFileUrl)
            }
        }
    }
}
