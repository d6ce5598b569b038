/*
 * Reopens the image picker of the given component through startImagePicker.
 */
package com.ai.material.videoeditor3.ui.component

internal fun retryImagePicker(component: InputImageComponent) {
    component.startImagePicker()
}
