package app.signature

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion

/**
 * A version of metadata which is used to represent a Kotlin class compiled to JVM.
 */
class JvmMetadataVersion(versionArray: IntArray, val strict: Boolean): BinaryVersion(*versionArray) {
    companion object {
        @JvmField
        val LATEST = JvmMetadataVersion(1, 5, 1)

        private val EMPTY = JvmMetadataVersion()
    }

    /**
     * Builds a non-strict version from varargs. LATEST and EMPTY are created this way, so neither
     * is strict.
     */
    constructor(vararg numbers: Int) : this(numbers, false)

    /**
     * Version 1.0 is never compatible. Otherwise, in [strict] mode the version is checked against [LATEST]
     * precisely; if not strict, the major version must match and the minor version may be at most one ahead.
     */
    fun isCompatible(): Boolean =
            if (major == 1 && minor == 0) false else if (strict) this.isCompatibleTo(LATEST) else major == LATEST.major && minor <= LATEST.minor + 1
}
