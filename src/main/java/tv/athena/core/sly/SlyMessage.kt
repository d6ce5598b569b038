package tv.athena.core.sly

/**
 * Marker of the messages that Sly delivers.
 */
interface SlyMessage
