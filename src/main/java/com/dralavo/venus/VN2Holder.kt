/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.dralavo.venus

class VN2Holder
