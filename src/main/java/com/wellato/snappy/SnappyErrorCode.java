package com.wellato.snappy;

/**
 * What went wrong in snappy; SnappyError shows its name.
 */
public enum SnappyErrorCode {
    UNKNOWN,
    FAILED_TO_LOAD_NATIVE_LIBRARY,
    PARSING_ERROR,
    NOT_A_DIRECT_BUFFER,
    OUT_OF_MEMORY,
    FAILED_TO_UNCOMPRESS
}
