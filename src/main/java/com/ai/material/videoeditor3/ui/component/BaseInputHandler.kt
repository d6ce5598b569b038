/*
 * Runs an input component through a chain of handlers on a worker thread. start saves the
 * component, listener and collector, then calls the subclass's process. The subclass must call
 * finish when its work is done. finish then does one of three things: it reports cancellation,
 * passes the same objects and the pending flag to the next handler's start, or calls
 * listener.onReady when this is the last handler. After finish the saved state is cleared, so a
 * second finish call does nothing.
 */
package com.ai.material.videoeditor3.ui.component

import androidx.annotation.WorkerThread

import com.ai.material.videoeditor3.ui.collector.ModificationCollector

abstract class BaseInputHandler<T: BaseInputComponent<*>>  {

    /**
     * The following handler in the chain. When it is null, this handler is the last one and finish
     * calls onReady instead of passing the work on.
     */
    private var next: BaseInputHandler<out T>? = null

    private var component: T? = null;
    private var listener: InputListener? = null;
    private var collector: ModificationCollector? = null;
    /**
     * Copied into the next handler by finish. The base class does nothing else with it.
     */
    private var pending: Boolean = false;

    @WorkerThread
    abstract fun process(component: T, listener: InputListener, collector: ModificationCollector);

    @WorkerThread
    fun start(component: T, listener: InputListener, collector: ModificationCollector) {
        // Cancellation is checked before process runs, so a cancelled listener never reaches any
        // handler's work and gets onCancel once.
        if (listener.isCanceled) {
            this.component = null;
            this.listener = null
            this.collector = null

            listener.onCancel()
            return;
        } else {
            this.component = component
            this.listener = listener
            this.collector = collector
        }

        process(component, listener, collector)
    }

    @WorkerThread
    fun finish() {
        // Returns quietly when start was never called, when start was cancelled, or when finish
        // already ran, because all three leave these fields null.
        val componentRef = component ?: return
        val listenerRef = listener ?: return;
        val collectorRef = collector ?: return;
        if (listenerRef.isCanceled) { // 取消，回调onCancel
            listenerRef.onCancel()
        } else if (next != null) {
            next!!.setPending(pending)
            (next as BaseInputHandler<T>).start(componentRef, listenerRef, collectorRef)
        } else { // 到最后一环了，通知完成
            listenerRef.onReady(componentRef, this, collectorRef)
        }

        this.component = null;
        this.listener = null;
        this.collector = null;

    }

    /**
     * Returns the handler that was passed in, so chains can be built as a.setNext(b)?.setNext(c).
     */
    fun setNext(next: BaseInputHandler<out T>?): BaseInputHandler<T>? {
        this.next = next;
        return next as BaseInputHandler<T>?
    }

    public fun setPending(pending: Boolean) {
        this.pending = pending;
    }

}
