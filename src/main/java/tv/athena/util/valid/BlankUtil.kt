/*
 * Null-or-empty checks for common types, where every overload returns true for null. Only the Char
 * and String overloads look at content. A Char is blank only when it is a space. A String is blank
 * when every character is at or below ' ', which is found by trimming both ends. The other
 * overloads test only for emptiness, and the Any? fallback tests only for null.
 */
package tv.athena.util.valid

import kotlin.jvm.JvmStatic

/**
 * 基础任意对象的null/empty检查类
 */
object BlankUtil {
    @JvmStatic
    fun isBlank(cha: Char?): Boolean {
        // Only ' ' counts, so a tab or newline Char is not blank.
        return cha == null || cha == ' '
    }

    @JvmStatic
    fun isBlank(charSequence: CharSequence?): Boolean {
        // A String whose static type is CharSequence lands here, so "   " gives false, while the
        // String overload gives true.
        return charSequence == null || charSequence.isEmpty()
    }

    @JvmStatic
    fun isBlank(objs: Array<Any?>?): Boolean {
        return objs == null || objs.isEmpty()
    }

    @JvmStatic
    fun isBlank(obj: Collection<*>?): Boolean {
        return obj == null || obj.isEmpty()
    }

    @JvmStatic
    fun isBlank(obj: Set<*>?): Boolean {
        return obj == null || obj.isEmpty()
    }

    @JvmStatic
    fun isBlank(obj: Map<Any, Any>?): Boolean {
        // Only maps declared as Map<Any, Any> match this overload; a Map<String, String> resolves
        // to the Any? overload, which checks only for null.
        return obj == null || obj.isEmpty()
    }

    @JvmStatic
    fun isBlank(str: String?): Boolean {
        if (str != null) {
            val len = str.length
            var off = 0
            // off first skips leading characters at or below ' '; after the first visible one, on
            // walks back from the end. For "  a ", off stops at 2, on moves from 3 to 2, and "a"
            // remains, giving false. For "   ", off runs to 3, past on at 2, and nothing remains.
            var on = len - 1
            var stop = false
            // trim characters <= ' ' from both ends
            while (off <= on) {
                val index = if (!stop) off else on
                val isBlank = str[index] <= ' '
                if (!stop) {
                    if (isBlank) {
                        off++
                    } else {
                        stop = true
                    }
                } else {
                    if (!isBlank) {
                        break
                    }
                    on--
                }
            }
            if (!str.subSequence(off, on + 1).toString().isEmpty()) {
                return false
            }
        }
        // Null, the empty string and all-whitespace strings reach this line.
        return true
    }

    @JvmStatic
    fun isBlank(obj: Any?): Boolean {
        // Any non-null value of another type is never blank.
        return obj == null
    }
}
