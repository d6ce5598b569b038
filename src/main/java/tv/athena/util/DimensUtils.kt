package tv.athena.util

/**
 * One of the util objects that YYUtils hands out; nothing in the code calls a member of it yet.
 */
object DimensUtils
