/*
 * Represents a binary metadata version that is read from a stream as a count followed by that many
 * ints, and checks that version against LATEST.
 */
package app.protobuf

import java.io.DataInputStream
import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion

class MetadataVersion(vararg numbers: Int) : BinaryVersion(*numbers) {
    companion object {
        @JvmField
        val LATEST = MetadataVersion(1, 0, 7)

        private val EMPTY = MetadataVersion()

        fun readVersion(stream: InputStream): MetadataVersion {
            val stream = DataInputStream(stream)
            val versions = mutableListOf<Int>()
            // The first int is the number of version components that follow
            repeat(stream.readInt()) {
                versions.add(stream.readInt())
            }
            // A count of zero yields an empty version; a stream that ends early makes readInt
            // throw EOFException.
            return MetadataVersion(*versions.toIntArray())
        }
    }

    fun isCompatible(): Boolean = isCompatibleTo(LATEST)
}
