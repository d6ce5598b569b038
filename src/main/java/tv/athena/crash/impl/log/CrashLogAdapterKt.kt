/*
 * Placeholders CrashLogAdapter logs when a tag or message is null.
 */
@file:JvmName("CrashLogAdapterKt")

package tv.athena.crash.impl.log

const val MSG_TAG = "TAG"
const val MSG_CONTENT = "msg=null"
