package com.wellato.snappy;

import org.iq80.snappy.Snappy;

/**
 * Stand-in for the JNI binding of the native snappy library (snappy-android), which can't be had
 * here: the same raw snappy format, computed by the pure-Java snappy library.
 */
public class SnappyNative {
    public int maxCompressedLength(int sourceLength) {
        return Snappy.maxCompressedLength(sourceLength);
    }

    /** Compresses length bytes of input (a byte[]) from offset into output; returns the size. */
    public int rawCompress(Object input, int offset, int length, Object output, int outputOffset) {
        return Snappy.compress((byte[]) input, offset, length, (byte[]) output, outputOffset);
    }
}
