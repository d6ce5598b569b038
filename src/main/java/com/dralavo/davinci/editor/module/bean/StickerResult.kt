/*
 * Declares a serializable class with no fields or methods at all.
 */
package com.dralavo.davinci.editor.module.bean

import java.io.Serializable

class StickerResult : Serializable
