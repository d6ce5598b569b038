package com.dralavo.davinci.editor.module.bean

/**
 * Values of the server's bi_required field; 1 locks an item behind a reward ad, as MaterialItem.locks does.
 */
enum class LockType(val biRequired: Int) {
    NONE(0),
    AD_LOCK(1)
}
