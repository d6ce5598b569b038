/*
 * Keys a file by its path, optionally followed by ':' and its last-modified time.
 */
package app.keyer

import coil.decode.Options

import java.io.File

class FileKeyer(
    @JvmField val useLastModified: Boolean
) : Keyer<File> {

    override fun key(data: File, options: Options): String {
        return if (useLastModified) data.path + ':' + data.lastModified() else data.path
    }
}
