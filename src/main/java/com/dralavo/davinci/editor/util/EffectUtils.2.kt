/*
 * Declares an empty class with no members, state or behavior.
 */
package com.dralavo.davinci.editor.util

class EffectUtils
