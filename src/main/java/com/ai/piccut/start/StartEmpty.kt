/*
 * Declares an empty class with no members or behavior.
 */
package com.ai.piccut.start

class StartEmpty
