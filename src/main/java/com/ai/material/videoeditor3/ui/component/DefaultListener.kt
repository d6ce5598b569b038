/*
 * A do-nothing InputListener. It is open, so subclasses override only the callbacks they need.
 * isCanceled is always false, because nothing in this class ever sets canceled.
 */
package com.ai.material.videoeditor3.ui.component

import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException

open class DefaultListener : InputListener {

    private var canceled = false

    override val isCanceled: Boolean
        get() = canceled

    override fun onProgress(progress: Int) {

    }

    override fun onReady(
        component: BaseInputComponent<*>, handler: BaseInputHandler<*>, collector: ModificationCollector
    ) {

    }

    override fun onFinish() {

    }

    override fun onError(
        component: BaseInputComponent<*>, e: VideoEditException, detail: ErrorDetail?
    ) {

    }

    override fun onCancel() {

    }

}
