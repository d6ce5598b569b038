/*
 * Declares an empty class whose only member is an unnamed companion object.
 */
package com.dralavo.davinci.util

class CompanionHolder {
    companion object
}
