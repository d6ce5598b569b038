/*
 * Callback contract with two notifications, cancellation and completion.
 */
package com.dralavo.davinci.editor.effect

interface EffectCallback {
    fun onCancel()
    fun onComplete()
}
