/*
 * A final class with no members; nothing can subclass it.
 */
package com.fenlatra.net;

public final class NetConstants {
}
