/*
 * Declares an empty class with no members or behavior.
 */
package com.dralavo.toponads.util

class PlaceholderHolder
