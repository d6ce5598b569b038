package app.keyer

import coil.request.l_2

import java.io.File

class FileKeyer(
    @JvmField val useLastModified: Boolean
) : Keyer<File> {

    /**
     * With useLastModified on, a changed file gets a new key, e.g. "/a.png:1700".
     */
    override fun key(data: File, options: l_2): String {
        return if (useLastModified) data.path + ':' + data.lastModified() else data.path
    }
}
