package db

/**
 * Hears about a billing media download.
 */
interface DownloadListener
