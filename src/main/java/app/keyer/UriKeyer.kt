package app.keyer

import android.content.ContentResolver
import android.net.Uri

import coil.request.l_2
import coil.util.i_2

class UriKeyer : Keyer<Uri> {

    override fun key(data: Uri, options: l_2): String {
        // Android resource URIs get a suffix from the current configuration, so resources resolved
        // under different configurations get distinct keys.
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            data.toString() + '-' + i_2.l(options.g().resources.configuration)
        } else {
            data.toString()
        }
    }
}
