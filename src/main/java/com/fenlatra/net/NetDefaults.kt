/*
 * Declares an empty class with no members or behavior.
 */
package com.fenlatra.net

class NetDefaults
