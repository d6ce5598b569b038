/*
 * Base for an editing step with skippable and cancelable flags and enter and exit hooks.
 */
package com.dralavo.davinci

/**
 * 独立编辑步骤
 *
 */
abstract class DavinciStep(
        /**
         * 是否可跳过
         */
        val skippable: Boolean,
        /**
         * 是否可取消
         */
        val cancelable: Boolean) {

    abstract fun onEnter()

    abstract fun onExit()
}
