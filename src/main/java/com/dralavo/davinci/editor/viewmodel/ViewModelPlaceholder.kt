/*
 * Declares an empty class with no members.
 */
package com.dralavo.davinci.editor.viewmodel

class ViewModelPlaceholder
