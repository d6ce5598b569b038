/*
 * Callbacks that a handler chain reports through: progress, ready at the last handler, finish,
 * error with optional detail, and cancel. BaseInputHandler checks isCanceled before each step.
 * onStart has an empty default.
 */
package com.ai.material.videoeditor3.ui.component

import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException

interface InputListener {

    fun onStart() {}

    fun onProgress(progress: Int);

    fun onReady(component: BaseInputComponent<*>, handler: BaseInputHandler<*>, collector: ModificationCollector);

    fun onFinish();

    fun onError(component: BaseInputComponent<*>, e: VideoEditException, detail: ErrorDetail?);

    val isCanceled: Boolean;

    fun onCancel();
}
