/*
 * Overrides nothing, so it uses DialogProvider's default dialog methods unchanged.
 */
package com.dralavo.davinci

/**
 * 使用原生 Dialog 的默认实现
 *
 */
class DefaultDialogProvider : DialogProvider {

    class DefaultDialogProviderMarker : DialogProvider.DialogProviderMarker
}
