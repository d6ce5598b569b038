/*
 * Declares a class with no members, state or behavior.
 */
package com.dralavo.davinci.editor.module

class EmptyMarker
