/*
 * Declares a generic serializable class whose type parameter no member uses.
 */
package com.dralavo.davinci.editor.module.bean

import java.io.Serializable

class Result<T> : Serializable
