/*
 * Declares an empty class with no members in this package.
 */
package com.dralavo.davinci.editor.util

class UtilStub
