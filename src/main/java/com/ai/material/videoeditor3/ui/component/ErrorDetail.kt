/*
 * Empty marker type for the optional extra detail passed to InputListener.onError.
 */
package com.ai.material.videoeditor3.ui.component

interface ErrorDetail
