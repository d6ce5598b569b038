/*
 * An empty final class in the root package, holding no fields or methods.
 */
package com.ai.piccut;

public final class PiccutPlaceholder {
}
