/*
 * Declares callbacks for a selection, reporting type, title, path and a rect flag, and for a clear
 * by type.
 */
package com.dralavo.davinci.editor

interface EditorCallback {

    fun onSelect(type: String, title: String, path: List<Int>, isRect: Boolean)

    fun onClear(type: String)
}
