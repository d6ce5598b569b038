/*
 * Reruns a handler on a component with the same listener and a fresh, empty ModificationCollector,
 * so earlier results are not carried over.
 */
package com.ai.material.videoeditor3.ui.component

import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reHandle(
    handler: BaseInputHandler<BaseInputComponent<*>>,
    component: BaseInputComponent<Serializable>,
    inputListener: InputListener
) {
    handler.start(component, inputListener, ModificationCollector())
}
