/*
 * An empty class with only an unnamed, empty companion object.
 */
package com.dralavo.davinci.util

class EmptyCompanionHolder {
    companion object
}
