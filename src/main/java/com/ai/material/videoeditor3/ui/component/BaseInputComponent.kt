/*
 * Base for input widgets. The constructor assigns two sequential ids, inflates the view when a
 * parent is given, and calls initView. Callers then supply the bean, scope, listener and handler
 * through setters. dispatchInputChangeEvent passes the component to its handler on an IO
 * coroutine, and the lifecycle hooks fire once the component is added as an observer.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.jalvevan.StatsManager
import tv.athena.core.axis.Axis

abstract class BaseInputComponent<T : Serializable>(context: Context, parent: ViewGroup?) : LifecycleObserver {

    companion object {
        /**
         * Shared by every instance of every subclass and holds the next id to hand out.
         */
        var sequenceCounter: Short = 501
    }

    var view: View? = null
        private set
    val appContext: Context = context.applicationContext
    private lateinit var _fragment: Fragment
    val fragment: Fragment
        get() = _fragment

    val componentId: Int
    val componentSerial: Int

    private lateinit var _inputBean: InputBean
    val inputBean: InputBean
        get() = _inputBean

    private lateinit var _scope: CoroutineScope
    val scope: CoroutineScope
        get() = _scope

    var labelText: String? = null
        private set
    var hintText: String? = null
        private set

    /**
     * Looked up on first use; the !! throws if no IMediaPicker service is registered.
     */
    private val _mediaPicker: IMediaPicker by lazy { Axis.getService(IMediaPicker::class.java)!! }
    val mediaPicker: IMediaPicker
        get() = _mediaPicker

    private var inputResourcePath: String? = null

    /**
     * The sum is computed as an Int, so the check cannot overflow, and it resets once the counter
     * reaches 31767. Example: a counter of 501 gives componentId 501 and componentSerial 502, and
     * leaves the counter at 503.
     */
    init {
        // 每个组件占用两个连续的 id，计数接近 Short 上限时回到 501
        if (sequenceCounter + 1000 >= Short.MAX_VALUE) sequenceCounter = 501
        componentId = sequenceCounter++.toInt()
        componentSerial = sequenceCounter++.toInt()
        // The view is inflated only when a parent is given, but initView runs either way, so
        // initView must cope with a null view.
        parent?.run { view = createView(StatsManager.getInstance().createInflater(context), this) }
        initView()
    }

    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View
    abstract fun initView()
    abstract fun bindInput(input: InputBean)

    /**
     * Must be called before inputBean or getHandledFlags is read, because the lateinit backing
     * field throws until it is set.
     */
    fun setInputBean(bean: InputBean) {
        _inputBean = bean
        bindInput(bean)
    }

    /**
     * Must be set before dispatchInputChangeEvent, which launches its work on this scope.
     */
    fun setScope(scope: CoroutineScope) {
        _scope = scope
    }

    fun setInputResourcePath(inputResourcePath: String) {
        this.inputResourcePath = inputResourcePath
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String = appContext.getString(resId, *formatArgs)

    private var onHandleListener: InputListener? = null

    fun setOnHandleListener(onHandleListener: InputListener) {
        this.onHandleListener = onHandleListener
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatchInputChangeEvent() {
        // Does nothing, not even onStart, unless both a handler and a listener have been set.
        val handler = this.inputHandler ?: return
        val listener = this.onHandleListener ?: return
        listener.onStart()
        // onStart and the pending reset run on the calling thread, before the handler's IO work is
        // launched with a new, empty collector.
        handler.setPending(false)
        // 使用异步执行 IO 任务
        scope.launch(Dispatchers.IO) {
            (handler as BaseInputHandler<BaseInputComponent<*>>).start(this@BaseInputComponent, listener, ModificationCollector())
        }
    }

    /**
     * Joins the relative path with the base path from setInputResourcePath, which may still be
     * null.
     */
    fun resolveResourcePath(relativePath: String): String? =
        VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)

    private var inputHandler: BaseInputHandler<out BaseInputComponent<*>>? = null

    fun setInputHandler(inputHandler: BaseInputHandler<out BaseInputComponent<*>>) {
        this.inputHandler = inputHandler
    }

    /**
     * Returns a single-element list holding inputBean.hasUserInput.
     */
    fun getHandledFlags(): List<Boolean> {
        val flags: MutableList<Boolean> = mutableListOf()
        flags.add(inputBean.hasUserInput)
        return flags
    }

    /**
     * Default no-op, called only after the component is registered as a lifecycle observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {}
}
