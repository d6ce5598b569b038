/*
 * Retry hook that reopens the image picker on the given component.
 */
package com.ai.material.videoeditor3.ui.component

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.onRetry(component: InputImageComponent) {
    component.startImagePicker()
}
