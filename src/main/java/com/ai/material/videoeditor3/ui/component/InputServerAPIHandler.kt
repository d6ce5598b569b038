/*
 * Runs a server-side AI transform for one input component. It uploads local input files, requests
 * a token, polls until the result is ready, then downloads output files or merges returned text
 * into effect JSON files, and finally caches and post-processes the output image before calling
 * finish. process picks one of three paths: a single top-level server config, a chained aiTasks
 * list with a cache shortcut, or several multiBeans launched concurrently. The flags canceled and
 * listener, the imagePath and fileMd5 values and pendingCount are shared between background steps
 * and main-thread posts, and pendingCount lets only the last finished task chain trigger
 * finishWithResult. Cancellation is checked between network steps, and failures go through
 * reportError.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.appcompat.app.AppCompatActivity
import apiresult.QueryResponse
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.storage.downloader.BatchResult
import com.dralavo.storage.downloader.DownloadFacade
import com.dralavo.storage.downloader.DownloadListener
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.serverapi.ServerAPIService
import image.AiImageCache
import image.BitmapUtils
import image.JsonMerger
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.ui.dismissLoading
import app.ui.showLoading
import app.media.AnimatedValueListener
import app.media.TextWrapper
import app.media.VeFileUtils
import app.media.recycleBitmap
import app.stats.StatsDispatcher
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastUtil
import app.jalvevan.StatsManager

/**
 * The generic T is the component type whose inputBean drives the work. Loading dialogs and their
 * dismissal only appear when context is an AppCompatActivity, and inputResourcePath is the base
 * that relative localPath and effectPath values are resolved against.
 */
class InputServerAPIHandler<T : BaseInputComponent<*>>(
    private val context: Context,
    private val inputResourcePath: String
) : BaseInputHandler<T>(), AnimatedValueListener.ValueListener {
    /**
     * Path of the final output image; finishWithResult caches and post-processes it only when this
     * file exists.
     */
    private var imagePath: String? = null
    /**
     * Set by uploadFiles to the MD5 of the uploaded local file, and read by updateCache as the
     * cache key for the output image.
     */
    private var fileMd5: String = ""

    /**
     * When this is null, process finishes at once without any server work.
     */
    private val serverApi: ServerAPIService? = StatsManager.getInstance().getServerApi()
    /**
     * Set to true by the loading dialog callbacks and reset at the start of process. Background
     * steps and download callbacks read it between stages to stop early.
     */
    private var canceled = false
    /**
     * Gates only the dismissal in dismissLoadingIfVisible; showing the loading dialog does not
     * consult it.
     */
    private var loadingVisible = true
    /**
     * Receives progress from onValue. It is set to null after an error, a cancel or a finish, so
     * later progress updates are dropped.
     */
    private var listener: InputListener? = null
    /**
     * Invoked from finishWithResult on both its branches, before the image is post-processed.
     */
    private var completeCallback: (() -> Unit)? = null
    /**
     * When non-null, finishWithResult cuts the output image with this bitmap instead of running
     * the rotate processor.
     */
    private var overlayBitmap: Bitmap? = null
    /**
     * Raised at each processTask entry and lowered when that task's outputs are applied. The multi
     * path calls finishWithResult only when it drops back to zero, and reportError forces it to
     * zero.
     */
    private val pendingCount = AtomicInteger(0)
    companion object {
        private const val TAG = "InputServerAPIHandler"
    }

    /**
     * Bundles the state of a failed download so it can be handed to listener.onError as the
     * ErrorDetail.
     */
    private class RetryCallback(handler: InputServerAPIHandler<*>,
                                savePath: String,
                                originalFileList: List<String>,
                                fileNames: List<String>,
                                textReplaceList: List<InputBean.ServerOutputCfg.Param>,
                                input: BaseInputComponent<*>,
                                listener: InputListener,
                                modificationCollector: ModificationCollector,
                                callback: () -> Unit): ErrorDetail {

        private val originalFileList = originalFileList
        private val fileNames = fileNames
        private val textReplaceList = textReplaceList
        private val listener = listener
        private val callback = callback
    }

    /**
     * The callback stays registered across runs until it is replaced.
     */
    fun setCompleteCallback(callback: () -> Unit) {
        completeCallback = callback
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingVisible = visible
    }

    fun setOverlayBitmap(bitmap: Bitmap?) {
        overlayBitmap = bitmap
    }

    /**
     * Forwards progress to whatever listener is current. processSingleServer sends 98 before the
     * outputs are fetched.
     */
    override fun onValue(value: Int) {
        KLog.i(TAG, "onUpdate $value")
        listener?.onProgress(value)
    }

    /**
     * Branch order matters. A bean with a non-empty serverAiType and non-empty input and output
     * params takes the single-server path even if its aiTasks are valid too. Otherwise valid
     * aiTasks take the cached chain path, and only a bean with neither falls through to
     * multiBeans. With no serverApi, or nothing processable, finish runs immediately.
     */
    override fun process(
        inputComponent: T,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        // The handler can be reused, so a cancel from an earlier dialog would otherwise abort this
        // run at the first check.
        canceled = false
        val inputBean = inputComponent.inputBean
        when {
            serverApi == null || !isProcessable(inputBean) -> {
                KLog.i(TAG, "handleBySelf() no need to process.")
                finish()
            }
            hasAnyServerConfig(inputBean) -> {
                // The inner when always matches, because hasAnyServerConfig is exactly the OR of
                // these two tests.
                when {
                    hasSingleServerConfig(inputBean) -> {
                        processSingleServer(inputComponent, inputBean, listener, modificationCollector)
                    }
                    areAiTasksValid(inputBean) -> {
                        processWithCache(inputComponent, inputBean, listener, modificationCollector)
                    }
                }
            }
            hasAnyValidMultiBean(inputBean.multiBeans) -> {
                processMultiBeans(inputComponent, inputBean.multiBeans, listener, modificationCollector)
            }
        }
    }

    private fun isProcessable(inputBean: InputBean): Boolean {
        return hasAnyServerConfig(inputBean) || hasAnyValidMultiBean(inputBean.multiBeans)
    }

    private fun hasAnyServerConfig(inputBean: InputBean): Boolean {
        return hasSingleServerConfig(inputBean) || areAiTasksValid(inputBean)
    }

    /**
     * True when the first task's first input param is flagged loaded. processMultiBeans skips such
     * beans, and multiInputClear clears the flag after a failure.
     */
    private fun hasEnabledFirstTask(inputMultiBean: InputMultiBean?): Boolean {
        return inputMultiBean != null && !inputMultiBean.aiTasks.isNullOrEmpty() &&
                isFirstParamFlagged(inputMultiBean.aiTasks[0].serverInputCfg)
    }

    /**
     * Every task needs non-empty input and output params, so one bad task disables the whole
     * chain. A null or empty list gives false.
     */
    private fun areAiTasksValid(inputBean: InputBean): Boolean {
        return !inputBean.aiTasks.isNullOrEmpty() && inputBean.aiTasks.all {
            it.serverInputCfg?.params != null && it.serverOutputCfg?.params != null &&
                    it.serverInputCfg.params.size > 0 && it.serverOutputCfg.params.size > 0
        }
    }

    private fun areMultiTasksValid(inputMultiBean: InputMultiBean): Boolean {
        return !inputMultiBean.aiTasks.isNullOrEmpty() && inputMultiBean.aiTasks.all {
            it.serverInputCfg?.params != null && it.serverOutputCfg?.params != null &&
                    it.serverInputCfg.params.size > 0 && it.serverOutputCfg.params.size > 0
        }
    }

    /**
     * One valid bean is enough here; processMultiBeans later skips the invalid ones one by one.
     */
    private fun hasAnyValidMultiBean(multiBeans: List<InputMultiBean>): Boolean {
        return !multiBeans.isNullOrEmpty() && multiBeans.find { areMultiTasksValid(it) } != null
    }

    /**
     * All three conditions are needed: a serverAiType, at least one input param and at least one
     * output param.
     */
    private fun hasSingleServerConfig(inputBean: InputBean): Boolean {
        return !TextUtils.isEmpty(inputBean.serverAiType) && inputBean.serverInputCfg?.params != null &&
                inputBean.serverOutputCfg?.params != null && inputBean.serverInputCfg.params.size > 0 &&
                inputBean.serverOutputCfg.params.size > 0
    }

    private fun isFirstParamFlagged(inputServerCfg: InputBean.ServerInputCfg?): Boolean {
        return inputServerCfg?.params != null && inputServerCfg.params.size > 0 && inputServerCfg.params[0].loaded
    }

    /**
     * Runs on the main thread. A message containing "-101" adds a face-detection toast, and the
     * dialog is dismissed only if the activity is not already finishing.
     */
    private fun showErrorAndDismiss(uiMsg: String) {
        if (uiMsg.contains("-101")) ToastUtil.showToast("Cannot detect face,please choose a photo with clear face")
        if (context is AppCompatActivity && !context.isFinishing) {
            context.dismissLoading()
        }
    }

    /**
     * Any activity context is dismissed when loadingVisible is set, even if that activity is
     * finishing.
     */
    private fun dismissLoadingIfVisible() {
        if (loadingVisible && context is AppCompatActivity) {
            context.dismissLoading()
        }
    }

    private fun onProcessCancelled() {
        if (context is AppCompatActivity) {
            ToastUtil.showToast("Cancelled")
            context.dismissLoading()
        }
    }

    /**
     * Stores the listener for onValue before the dialog shows, so progress reaches the caller.
     */
    private fun setListenerAndShowLoading(listener: InputListener) {
        this.listener = listener
        showLoading()
    }

    private fun setListenerAndShowLoadingView(listener: InputListener) {
        this.listener = listener
        if (context is AppCompatActivity) {
            showLoadingView(context)
        }
    }

    /**
     * Uses the same dialog rule as showLoading: a reported value of 4 sets canceled, which the
     * background tasks see at their next check.
     */
    private fun startMultiProcessLoading(listener: InputListener) {
        this.listener = listener
        if (context is AppCompatActivity) {
            context.showLoading { progress ->
                if (progress == 4) {
                    canceled = true
                }
            }
        }
    }

    /**
     * First tries to reuse a cached output for the first task's input. On a miss, it runs the
     * aiTasks chain from task 0 with photo index 0.
     */
    private fun processWithCache(
        inputComponent: T,
        inputBean: InputBean,
        listener: InputListener,
        modificationCollector: ModificationCollector,
    ) {
        val imageCache = AiImageCache.instance
        // The cache is consulted only when AiImageCache reports isServerCfgMissing for this bean;
        // otherwise the chain always goes to the server.
        if (imageCache.isServerCfgMissing(inputBean)) {
            try {
                var inputFilePath = inputBean.aiTasks[0].serverInputCfg.params[0].localPath
                inputFilePath = VideoEditOptions.getResAbsolutePath(inputResourcePath, inputFilePath)
                val targetFilePath = VideoEditOptions.getResAbsolutePath(inputResourcePath,
                    inputBean.aiTasks[0].serverOutputCfg.params[0].localPath
                )
                // The cache key is the input file's MD5 together with the first param's
                // serverAiType and extras, the same values updateCache stores under.
                val md5 = VeFileUtils.computeMd5(File(inputFilePath))
                val cacheFilePath = imageCache.getCachedPath(inputBean,
                    md5,
                    inputBean.aiTasks[0].serverInputCfg.params[0].serverAiType,
                    inputBean.aiTasks[0].serverInputCfg.params[0].extras
                )

                // On a hit, the cached file is copied over the first output's target path and no
                // request is made. imagePath is set, so finishWithResult still post-processes the
                // image and writes the cache again.
                if (!cacheFilePath.isNullOrEmpty()) {
                    KLog.i(TAG, "复用缓存成功")
                    KLog.i(TAG, "将缓存文件拷贝到 targetPath 中")
                    FileUtil.copyFile(File(cacheFilePath), File(targetFilePath!!))
                    imagePath = targetFilePath
                    modificationCollector.addModification(targetFilePath, targetFilePath)
                    finishWithResult(inputComponent)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The counter is reset before the chain starts so that leftovers from an earlier run
        // cannot delay or trigger the final finish.
        pendingCount.set(0)
        ThreadUtils.postToMain {
            setListenerAndShowLoading(listener)
        }
        // GlobalScope.launch does not create a child of runBlocking, so runBlocking returns as
        // soon as the coroutine is launched. The chain then runs on a background dispatcher while
        // process returns.
        runBlocking {
            GlobalScope.launch {
                processTask(
                    0,
                    inputComponent,
                    inputBean.aiTasks[0],
                    inputBean.aiTasks,
                    listener,
                    modificationCollector
                )
            }
        }
    }

    /**
     * Launches one concurrent chain per valid bean that is not flagged loaded, numbering each by
     * its position for error messages. If no bean needs work, it finishes at once.
     */
    private fun processMultiBeans(
        inputComponent: T,
        multiBeans: List<InputMultiBean>,
        listener: InputListener,
        modificationCollector: ModificationCollector,
    ) {
        var needProcess = false
        pendingCount.set(0)
        ThreadUtils.postToMain {
            startMultiProcessLoading(listener)
        }
        runBlocking {
            // The loop body runs synchronously inside runBlocking, so needProcess is settled
            // before it is read below.
            multiBeans.forEach { multi ->
                if (areMultiTasksValid(multi) && !hasEnabledFirstTask(multi)) {
                    needProcess = true
                    GlobalScope.launch {
                        // indexOf returns the first equal bean, so two equal beans would report
                        // the same photo number.
                        val i = multiBeans.indexOf(multi)
                        processTask(
                            i,
                            inputComponent,
                            multi.aiTasks[0],
                            multi.aiTasks,
                            listener,
                            modificationCollector
                        )
                    }
                }
            }
        }
        if (!needProcess) {
            finishWithResult(inputComponent)
        }
    }

    /**
     * Runs one task: resolve and upload inputs, request a token, poll, map outputs to download
     * targets, then fetch them. The completion callback starts the next task in aiTaskList or a
     * nested follow-up config. The result is true once the output fetch has been started and false
     * when the task stopped early.
     */
    private fun processTask(
        index: Int,
        inputComponent: T,
        aiTask: InputMultiBean.AITask,
        aiTaskList: List<InputMultiBean.AITask>?,
        listener: InputListener,
        modificationCollector: ModificationCollector,
    ): Boolean {
        pendingCount.incrementAndGet()
        val serverInputCfg = aiTask.serverInputCfg.copy()
        if (serverInputCfg?.params != null && serverInputCfg.params.size > 0) {
            if (!prepareLocalFiles(serverInputCfg, inputComponent, listener)) return false
            // Uploading happens only when at least one input param is a file; text-only inputs go
            // straight to the token request.
            if (hasUploadParam(serverInputCfg) && !uploadFiles(serverInputCfg, inputComponent, listener)) return false

            if (listener.isCanceled == true || canceled) {
                cancelAndClearListener()
                return false
            }
            val serverOutputCfg = aiTask.serverOutputCfg.copy()
            val aiType = serverInputCfg.params[0]?.serverAiType
            // The AI type comes from the first input param here, not from the bean's serverAiType
            // as in the single-server path.
            val token = requestToken(aiType!!, serverInputCfg, inputComponent, listener)
            // An empty token is reported as a network error when the device is offline, and as an
            // invalid token with a stats event otherwise.
            if (TextUtils.isEmpty(token)) {
                if (!NetworkUtils.isConnected(RuntimeInfo.getSAppContext())) {
                    reportError("Network error, Make failed. token null.", inputComponent, listener)
                } else {
                    StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "token_invalid")
                    reportError("Make failed. token invalid.", inputComponent, listener)
                }
                return false
            }
            //轮询
            if (!pollServerResult(index,token!!, serverOutputCfg, inputComponent, listener)) return false
            if (listener.isCanceled == true || canceled) {
                cancelAndClearListener()
                return false
            }
            // A nested serverInputCfg on the first input param marks a follow-up step. Each
            // output's own path moves to outputValue, and its localPath becomes the nested input
            // path. If that path is empty, it is filled from the first output that has one. For
            // example, with nested path "" and one output with localPath "a.png", the nested path,
            // the output's outputValue and its localPath all become "a.png". The download then
            // lands where the follow-up task reads its input.
            if (serverInputCfg.params[0].serverInputCfg!=null) {
                serverOutputCfg.params.forEach {
                    if (TextUtils.isEmpty(serverInputCfg.params[0].serverInputCfg.params[0].localPath) &&
                        !TextUtils.isEmpty(it.localPath)) {
                        val localPath = it.localPath
                        serverInputCfg.params[0].serverInputCfg.params[0].localPath =localPath
                    }
                    it?.outputValue = it.localPath
                    it?.localPath = serverInputCfg.params[0].serverInputCfg.params[0].localPath
                }
            } else {
                // Without a follow-up step, a non-empty outputValue replaces localPath as the
                // download target.
                serverOutputCfg.params.forEach {
                    if (!TextUtils.isEmpty(it?.outputValue) && it != null) {
                        val outputValue = it.outputValue
                        it.localPath = outputValue
                    }
                }
            }
            // This callback runs after the downloads are renamed and the text merges are done.
            prepareRemoteOutputs(token,serverOutputCfg, inputComponent, listener, modificationCollector) {
                // The next task in the list runs synchronously and raises the counter before this
                // task lowers it. For a two-task chain the count goes 1, then 2 when the next task
                // starts, then 1 after this decrement, then 0 in the next task's callback, which
                // finishes.
                if (!aiTaskList.isNullOrEmpty()) {
                    val taskIndex = aiTaskList.indexOf(aiTask)
                    if (taskIndex != -1 && taskIndex < aiTaskList.size - 1) {
                        val nextIndex = taskIndex + 1
                        processTask(index, inputComponent, aiTaskList[nextIndex], aiTaskList, listener, modificationCollector)
                    }
                }
                pendingCount.decrementAndGet()

                // The follow-up runs with a null list, so it does not continue along aiTaskList.
                // The finish check is skipped on this branch.
                if (serverInputCfg.params[0].serverInputCfg!=null) {
                    val task = aiTask.copy().apply {
                        this.serverInputCfg = serverInputCfg.params[0].serverInputCfg
                    }
                    processTask(index, inputComponent, task, null, listener, modificationCollector)
                } else if (pendingCount.get() == 0) {
                    StatsDispatcher.getInstance().onEventWithLabel("ServerApiSuccess", "ServerMultiRequestSuccess")
                    finishWithResult(inputComponent)
                }
            }
            return true
        }
        return false
    }

    /**
     * Logs the error and notifies the listener with a VideoEditException and an optional retry
     * detail. It then clears the listener and dismisses the dialog on the main thread. It does not
     * call finish.
     */
    private fun reportError(
        msg: String,
        inputComponent: T,
        listener: InputListener,
        retryCb: ErrorDetail? = null
    ) {
        KLog.i(TAG, "materialId${inputComponent.labelText}")
        KLog.i(TAG, "materialName${inputComponent.hintText}")
        KLog.i(TAG, "onError() $msg")
        listener.onError(inputComponent, VideoEditException(msg, msg), retryCb)
        this.listener = null
        ThreadUtils.postToMain {
            showErrorAndDismiss(msg)
        }
        // The counter is non-zero only on the processTask paths, because the single-server path
        // never raises it. So only chained or multi failures reset the loaded flags and log the
        // multi-request failure.
        if (pendingCount.get() != 0) {
            pendingCount.set(0)
            //reportError时 这里应该重置一下首任务国有loaded状态
            multiInputClear(inputComponent)
            StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "ServerMultiRequestFailed")
        }
    }

    /**
     * Sets loaded to false on the first input param of every task in every multi bean, so
     * hasEnabledFirstTask no longer skips them on a later run.
     */
    private fun multiInputClear(inputComponent: T?) {
        if (null == inputComponent) {
            return
        }
        if (null == inputComponent.inputBean) {
            return
        }
        val inputBean: InputBean = inputComponent.inputBean
        inputBean?.multiBeans?.forEach {
            if (null == it) return@forEach
            it.aiTasks?.forEach {
                it?.serverInputCfg?.params?.get(0)?.localPath
                it?.serverInputCfg?.params?.get(0)?.localPath
                val param: InputBean.ServerInputCfg.Param? = it?.serverInputCfg?.params?.get(0)
                param?.loaded = false
                it?.serverInputCfg?.params?.get(0)?.localPath
            }
        }
    }

    private fun cancelAndClearListener() {
        this.listener = null
        ThreadUtils.postToMain {
            onProcessCancelled()
        }
    }

    /**
     * Blocks the calling thread until the job ends. A successful query that is finished with
     * nextRequestTime ≤ 0 applies the results. A successful query with nextRequestTime > 0 sleeps
     * that many seconds (3 gives 3000 ms) and queries again. Any other case is reported as an
     * error. A null query result returns false without a report.
     */
    private fun pollServerResult(
        index:Int,
        token: String,
        serverOutputCfg: InputBean.ServerOutputCfg,
        inputComponent: T,
        listener: InputListener
    ): Boolean {
        while (true) {
            if (listener.isCanceled == true || canceled) {
                cancelAndClearListener()
                return false
            }
            val queryResult = serverApi?.query(token) ?: return false
            val nextRequestTime = queryResult.nextRequestTime()
            KLog.i(TAG, "loop request. token：$token   nextRequestTime：$nextRequestTime")
            if (queryResult.isSuccess) {
                if (queryResult.isFinished && nextRequestTime <= 0) {
                    KLog.i(TAG, "loop request success. token：$token")
                    val resultParam = queryResult.data.result.params
                    return applyMakeResults(serverOutputCfg, inputComponent, listener, resultParam)
                }
                if (nextRequestTime > 0) {
                    SystemClock.sleep(nextRequestTime * 1000L)
                    continue
                }
            }
            KLog.i(TAG, "loop request error. token：$token   Make failed.  msg：" + queryResult.msg + "  code：" + queryResult.code + ".")
            KLog.e(TAG, "Make failed. " + queryResult.msg + "(" + queryResult.code + ").")
            // index is zero-based, so the first photo is reported as "Photo 1".
            reportError("Photo ${index + 1} : " + queryResult.msg, inputComponent, listener)
            StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "query_result_${queryResult.code}")
            return false
        }
    }

    /**
     * When there is exactly one output param, the first result is taken whatever its name;
     * otherwise names are matched ignoring case. A matched result that failed aborts with its
     * makeCode. An output param with no match is left unchanged.
     */
    private fun applyMakeResults(
        serverOutputCfg: InputBean.ServerOutputCfg,
        inputComponent: T,
        listener: InputListener,
        resultParam: List<QueryResponse.ResultParam>
    ): Boolean {
        for (param in serverOutputCfg.params) {
            for (resultParamItem in resultParam) {
                if (serverOutputCfg.params.size != 1 && !param.name.equals(resultParamItem.name, ignoreCase = true)) {
                    continue
                }
                if (!resultParamItem.isSuccess) {
                    KLog.e(TAG, "Make failed. makeCode=${resultParamItem.makeCode}")
                    reportError("Make Failed(${resultParamItem.makeCode})", inputComponent, listener)
                    //埋点
                    StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "make_code_${resultParamItem.makeCode}")
                    return false
                }
                if (param.isText()) {
                    param.content = resultParamItem.value
                } else if (param.isFile()) {
                    param.remoteUrl = resultParamItem.value
                }
                // Only the first matching result is applied to each param.
                break
            }
        }
        return true
    }

    /**
     * Rewrites each file param's localPath to an absolute path on the working copy. A missing file
     * is reported and stops the task before any upload.
     */
    private fun prepareLocalFiles(inputServerCfg: InputBean.ServerInputCfg, inputComponent: T, listener: InputListener): Boolean {
        for (param in inputServerCfg.params) {
            if (param.isFile()) {
                val localPath = VideoEditOptions.getResAbsolutePath(inputResourcePath, param.localPath)!!
                if (!File(localPath).exists()) {
                    KLog.e(TAG, "prepareData() file not exist")
                    reportError("$localPath is not Exist, please check it.", inputComponent, listener)
                    return false
                }
                param.localPath = localPath
            }
        }
        return true
    }

    private fun hasUploadParam(inputServerCfg: InputBean.ServerInputCfg): Boolean {
        for (param in inputServerCfg.params) {
            if (param.isFile()) return true
        }
        return false
    }

    /**
     * Uploads each file param in order, and a response counts as success only when it carries a
     * network URL, which then stands in the param's localPath for the submit. fileMd5 ends up as
     * the MD5 of the last uploaded file.
     */
    private fun uploadFiles(inputServerCfg: InputBean.ServerInputCfg, inputComponent: T, listener: InputListener): Boolean {
        for (param in inputServerCfg.params) {
            val localPath = param.localPath
            if (param.isFile() && localPath != null) {
                // A null upload result ends the task with false and no error report.
                val uploadResult = serverApi?.upload(File(localPath)) ?: return false
                if (uploadResult.isSuccess() && uploadResult.data != null && URLUtil.isNetworkUrl(uploadResult.data.url)) {
                    val url = uploadResult.data.url
                    // The MD5 is taken from the local file before localPath is replaced by the
                    // URL.
                    fileMd5 = VeFileUtils.computeMd5(File(localPath))
                    param.localPath = url
                } else {
                    KLog.e(TAG, "upload() code=" + uploadResult.code + ", msg=" + uploadResult.msg)
                    reportError("Failed to upload file.(${uploadResult.code})", inputComponent, listener)
                    //埋点
                    StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "upload_error_${uploadResult.code}")
                    return false
                }
            }
        }
        return true
    }

    /**
     * Runs the same steps as processTask, using the bean's top-level config and photo index 0. It
     * never touches pendingCount and ends directly in finishWithResult.
     */
    private fun processSingleServer(
        inputComponent: T,
        inputBean: InputBean,
        listener: InputListener,
        modificationCollector: ModificationCollector,
    ) {
        // The loading view is posted to the main thread, so it may appear after the work below has
        // started.
        ThreadUtils.postToMain { setListenerAndShowLoadingView(listener) }
        val serverInputCfg: InputBean.ServerInputCfg = inputBean.serverInputCfg.copy()
        if (!prepareLocalFiles(serverInputCfg, inputComponent, listener)) return
        if (hasUploadParam(serverInputCfg) && !uploadFiles(serverInputCfg, inputComponent, listener)) return
        if (listener.isCanceled == true || canceled) {
            cancelAndClearListener()
            return
        }
        val serverOutputCfg = inputBean.serverOutputCfg.copy()
        val aiType = inputBean.serverAiType
        val token = requestToken(aiType, serverInputCfg, inputComponent, listener)
        if (TextUtils.isEmpty(token)) {
            if (!NetworkUtils.isConnected(RuntimeInfo.getSAppContext())) {
                reportError("Network error, Make failed. token null.", inputComponent, listener)
            } else {
                StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "token_invalid")
                reportError("Make failed. token invalid.", inputComponent, listener)
            }
            return
        }
        if (!pollServerResult(0,token!!, serverOutputCfg, inputComponent, listener)) return
        if (listener.isCanceled == true || canceled) {
            cancelAndClearListener()
            return
        }
        onValue(98)
        prepareRemoteOutputs(token,serverOutputCfg, inputComponent, listener, modificationCollector) {
            finishWithResult(inputComponent)
        }
    }

    /**
     * Returns null in three cases: serverApi is null (no report), the request fails, or the
     * response has no data. The last two are reported with a stats label.
     */
    private fun requestToken(aiType: String, inputServerCfg: InputBean.ServerInputCfg, inputComponent: T, listener: InputListener): String? {
        val requestResult = serverApi?.requestApi(aiType, inputServerCfg) ?: return null
        if (!requestResult.isSuccess()) {
            KLog.e(TAG, "request() code=" + requestResult.code + ", msg=" + requestResult.msg)
            reportError("Request error. " + requestResult.msg + "(" + requestResult.code + ").", inputComponent, listener)
            //埋点
            StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "request_error_${requestResult.code}")
            return null
        }
        if (requestResult.data == null) {
            KLog.e(TAG, "request() res.data == null")
            reportError("Network error. " + requestResult.msg + "(" + requestResult.code + ").", inputComponent, listener)
            //埋点
            StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "request_data_null_${requestResult.code}")
            return null
        }
        return requestResult.data.token
    }

    /**
     * Splits the output params into parallel lists of absolute download targets and remote URLs,
     * and collects the text params. When there are files, they are downloaded and then the text is
     * merged; otherwise the text is merged at once. A file param with an empty localPath uses its
     * outputValue as the target and clears it.
     */
    private fun prepareRemoteOutputs(
        token: String,
        serverOutputCfg: InputBean.ServerOutputCfg,
        inputComponent: T,
        listener: InputListener,
        modificationCollector: ModificationCollector,
        callback: () -> Unit
    ) {
        val localFiles: MutableList<String> = ArrayList()
        val remoteUrls: MutableList<String> = ArrayList()
        val textReplaceList: MutableList<InputBean.ServerOutputCfg.Param> = ArrayList()

        for (param in serverOutputCfg.params) {
            if (param.isFile()) {
                if (TextUtils.isEmpty(param.localPath)) {
                    param.localPath = param.outputValue
                    param.outputValue = ""
                }
                // The entry at index i here pairs with remoteUrls[i], so both lists must grow
                // together.
                localFiles.add(VideoEditOptions.getResAbsolutePath(inputResourcePath, param.localPath)!!)
                remoteUrls.add(param.remoteUrl)
            } else if (param.isText()) {
                textReplaceList.add(param)
            }
        }
        if (localFiles.size > 0) downloadResults(token, localFiles, remoteUrls, textReplaceList, inputComponent, listener, modificationCollector, callback)
        else applyTextReplacements(textReplaceList, inputComponent, listener, modificationCollector, callback)
    }

    /**
     * Each file is downloaded to its target path plus "_wtptmp", so an existing file at the target
     * is replaced only after the whole batch succeeds.
     */
    private fun downloadResults(
        token: String,
        localFiles: List<String>,
        remoteUrls: List<String>,
        textReplaceList: List<InputBean.ServerOutputCfg.Param>,
        inputComponent: T,
        listener: InputListener,
        modificationCollector: ModificationCollector,
        callback: () -> Unit
    ) {
        val tmpLocalPath: MutableList<String> = ArrayList()
        for (localFile in localFiles) {
            tmpLocalPath.add("${localFile}_wtptmp")
        }
        remoteUrls.forEach {
            KLog.i(TAG, "download url : $it")
        }
        DownloadFacade.download(
            token,
            remoteUrls,
            tmpLocalPath,
            DownloadCallback(listener,this,tmpLocalPath,modificationCollector,textReplaceList, inputComponent,
                callback,remoteUrls,token,localFiles,
            )
        )
    }

    /**
     * Receives the batch result. On success it renames the temporary files on a background thread
     * and continues with the text merges. On error it cancels the batch and reports with retry
     * details, unless the run was canceled, in which case it only shows the cancel message.
     */
    private class DownloadCallback<T : BaseInputComponent<*>>(
        private val listener: InputListener,
        private val inputServerAPIHandler: InputServerAPIHandler<T>,
        private val tmpLocalPath: List<String>,
        private val modificationCollector: ModificationCollector,
        private val textReplaceList: List<InputBean.ServerOutputCfg.Param>,
        private val inputComponent: T,
        private val callback: () -> Unit,
        private val remoteUrls: List<String>,
        private val token: String,
        private val localFiles: List<String>,
    ) : DownloadListener<BatchResult> {

        override fun onProgress(tag: Any, result: BatchResult) {}

        override fun onSubscribe(tag: Any, disposable: Disposable) {}

        override fun onError(tag: Any, result: BatchResult) {
            if (!listener.isCanceled && !inputServerAPIHandler.canceled) {
                remoteUrls.forEach {
                    KLog.i(TAG, "download url : $it")
                }
                // Stops the rest of the batch, so no more files arrive after the error is
                // reported.
                DownloadFacade.cancel(tag)
                KLog.e(TAG, "downloadAndCacheFile() failed. " + result.error.message, result.error)
                //埋点
                StatsDispatcher.getInstance().onEventWithLabel("ServerApiFailed", "network_${result.error.javaClass.name}")
                inputServerAPIHandler.reportError("Network error, download failed.", inputComponent, listener, RetryCallback(
                    inputServerAPIHandler, token, localFiles, remoteUrls, textReplaceList, inputComponent, listener, modificationCollector, callback)
                )
            } else {
                inputServerAPIHandler.cancelAndClearListener()
                KLog.i(TAG, "downloadAndCacheFile() failed and listener is canceled! ")
            }
        }

        override fun onSuccess(tag: Any, result: BatchResult) {
            if (!listener.isCanceled && !inputServerAPIHandler.canceled) {
                KLog.i(TAG, "downloadAndCacheFile() success.")
                // Renaming and the JSON edits that follow run off the download callback's thread.
                ThreadUtils.runAsync {
                    renameTmpFiles(
                        tmpLocalPath,
                        inputServerAPIHandler,
                        modificationCollector,
                        textReplaceList,
                        inputComponent,
                        listener,
                        callback
                    )
                }
            } else {
                inputServerAPIHandler.cancelAndClearListener()
                KLog.i(TAG, "downloadAndCacheFile() success, but listener is canceled! ")
            }
        }

        /**
         * Strips the suffix at its first occurrence, so "/x/out.png_wtptmp" becomes "/x/out.png".
         * An existing target is deleted so that renameTo can take its place. A target is still
         * recorded as a modification even if its temporary file is missing.
         */
        private fun renameTmpFiles(
            tmpLocalPath: List<String>,
            inputServerAPIHandler: InputServerAPIHandler<T>,
            modificationCollector: ModificationCollector,
            textReplaceList: List<InputBean.ServerOutputCfg.Param>,
            inputComponent: T,
            listener: InputListener,
            callback: () -> Unit
        ) {
            for (path in tmpLocalPath) {
                val file = File(path)
                val targetPath = path.substring(0, path.indexOf("_wtptmp"))
                val target = File(targetPath)
                if (file.exists()) {
                    if (target.exists()) {
                        target.delete()
                    }
                    file.renameTo(target)
                }
                // Each file overwrites imagePath, so with several outputs the last one is the
                // image that finishWithResult caches and edits.
                inputServerAPIHandler.imagePath=target.absolutePath
                modificationCollector.addFileModification(target, target)
            }
            inputServerAPIHandler.applyTextReplacements(textReplaceList, inputComponent, listener, modificationCollector, callback)
        }

    }

    /**
     * For each text param, reads the effect JSON, wraps the text if needed, merges it at the
     * param's key path and writes the file back. The first failure reports and stops, leaving
     * files already rewritten in place. The callback runs only when every param succeeds.
     */
    private fun applyTextReplacements(
        textReplaceList: List<InputBean.ServerOutputCfg.Param>,
        inputComponent: T,
        listener: InputListener,
        modificationCollector: ModificationCollector,
        callback: () -> Unit
    ) {
        // A canceled run never reaches the callback, so the task chain stops here.
        if (listener.isCanceled || canceled) {
            cancelAndClearListener()
            KLog.i(TAG, "updateText() failed and listener is canceled! ")
            return
        }
        if (textReplaceList.isEmpty()) {
            callback()
            return
        }
        for (param in textReplaceList) {
            val content = param.content
            val json: String
            if (content == null) {
                KLog.e(TAG, "param.content == null")
                reportError("content is null", inputComponent, listener)
                return
            }
            // A param needs an effectPath and at least one key to know which JSON file and field
            // to write.
            if (param.effectPath == null || param.keys == null || param.keys!!.size <= 0) {
                KLog.e(TAG, "effectPath=${param.effectPath}")
                KLog.e(TAG, "keysSize=${param.keys?.size ?: 0}")
                reportError("Params error.", inputComponent, listener)
                return
            }
            val filePath = VideoEditOptions.getResAbsolutePath(inputResourcePath, param.effectPath)
            try {
                json = File(filePath!!).readText()
            } catch (e: Exception) {
                KLog.e(TAG, "${param.effectPath} can not convert to json")
                val error = context.getString(R.string.video_editor_read_file_error)
                reportError(error, inputComponent, listener)
                return
            }
            var replaceText = content
            // Wrapping applies only when multiline is 1 and the text is longer than
            // autoWrapLength. For example, 30 characters with a limit of 12 are wrapped, and 10
            // are kept as they are.
            if (param.multiline == 1 && replaceText.length > param.autoWrapLength) {
                replaceText = TextWrapper.wrapText(param.content, param.autoWrapLength)
            }
            try {
                val gson = Gson()
                val jsonParser = JsonParser()
                // The Gson round-trip turns the keys list into the JsonArray that JsonMerger.merge
                // takes as its path.
                val keyArray = jsonParser.parse(gson.toJson(param.keys, List::class.java)).asJsonArray
                val jsonElement = JsonMerger.merge(replaceText, jsonParser.parse(json), keyArray)
                // The effect file is overwritten in place with the merged JSON.
                File(filePath).writeText(gson.toJson(jsonElement))
                modificationCollector.addModification(filePath, filePath)
            } catch (e: Exception) {
                StatsManager.getInstance().getErrorReporter().reportError(e)
                val error = context.getString(R.string.video_editor_replace_word_fail)
                reportError(error, inputComponent, listener)
                return
            }
        }
        callback()
    }

    /**
     * When imagePath is unset or its file is missing, the cache and image steps are skipped and
     * this still finishes.
     */
    private fun finishWithResult(inputComponent: T) {
        if (imagePath==null || !File(imagePath!!).exists()) {
            completeCallback?.invoke()
            this.listener = null
            ThreadUtils.postToMain {
                dismissLoadingIfVisible()
            }
            finish()
            return
        }
        //添加缓存
        updateCache(inputComponent)

        completeCallback?.invoke()

        // Only one post-process runs: the rotate processor when there is no overlay, the overlay
        // cut-out otherwise.
        if (overlayBitmap == null) {
            applyVenusEffect()
        } else {
            saveOverlayBitmap()
        }

        this.listener = null
        onValue(100)
        ThreadUtils.postToMain {
            dismissLoadingIfVisible()
        }
        finish()

    }

    /**
     * Decodes the image, passes it to the processor's rotate, and writes the result back as PNG at
     * the same path. If decoding or rotating returns null, the file is left untouched.
     */
    private fun applyVenusEffect() {
        BitmapFactory.decodeFile(imagePath)?.let { source ->
            StatsManager.getInstance().getVenusProcessor().rotate(source)?.let { result ->
                FileOutputStream(imagePath).use { stream ->
                    result.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                source.recycleBitmap()
                result.recycleBitmap()
            }
        }
    }

    /**
     * Posterizes the overlay, fits it to the source size, cuts the source with it and overwrites
     * the file as PNG. A null at decoding, fitting or cutting leaves the file unchanged.
     */
    private fun saveOverlayBitmap() {
        val src = BitmapFactory.decodeFile(imagePath) ?: return
        val mask = BitmapUtils.fitIntoBitmap(
            BitmapUtils.posterize(overlayBitmap!!, false),
            src.width, src.height
        )?.let { face ->
            BitmapUtils.toAlphaMask(face)
            BitmapUtils.cutOut(src, face)
        } ?: return

        FileOutputStream(imagePath).use { stream ->
            mask.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }

        src.recycleBitmap()
        mask.recycleBitmap()
        System.gc()
    }

    /**
     * A dialog value of 4 sets canceled; contexts that are not activities show nothing.
     */
    private fun showLoading() {
        if (context is AppCompatActivity) {
            context.showLoading { progress ->
                if (progress == 4) {
                    canceled = true
                }
            }
        }
    }

    private fun showLoadingView(context: AppCompatActivity) {
        context.showLoading { progress ->
            if (progress == 4) {
                canceled = true
            }
        }
    }

    /**
     * Stores the output at imagePath under fileMd5 and the first task's serverAiType and extras,
     * the same key processWithCache looks up. It runs only when isServerCfgMissing is true, and
     * errors are only printed.
     */
    private fun updateCache(inputComponent: T) {
        val imageCache = AiImageCache.instance
        val inputBean = inputComponent.inputBean
        if (imageCache.isServerCfgMissing(inputBean)) {
            try {
                val serverInputCfg = inputBean.aiTasks[0].serverInputCfg.params[0]
                imageCache.cacheImage(
                    inputBean,
                    fileMd5,
                    imagePath,
                    serverInputCfg.serverAiType,
                    serverInputCfg.extras
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
