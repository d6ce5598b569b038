/*
 * Data class bundling a status, a code, an optional message and a page count.
 */
package com.dralavo.davinci.editor.module

data class LoadStatus(val status: Int, val code: Int = 0, val message: String? = null, val totalPage: Int = 0) {
    companion object
}
