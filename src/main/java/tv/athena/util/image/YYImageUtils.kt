package tv.athena.util.image

/**
 * The image util object that YYUtils hands out; nothing in the code calls a member of it yet.
 */
object YYImageUtils
