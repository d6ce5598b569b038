/*
 * A final class with no members; nothing can subclass it.
 */
package com.fenlatra.download;

public final class DownloadConstants {
}
