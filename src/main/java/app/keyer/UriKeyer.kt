/*
 * Derives a string key from a Uri, keeping day and night variants of android.resource Uris apart.
 */
package app.keyer

import android.content.ContentResolver
import android.net.Uri

import coil.decode.Options
import android.content.res.Configuration

class UriKeyer : Keyer<Uri> {

    override fun key(data: Uri, options: Options): String {
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            // Masking uiMode keeps only the night bits, so day and night versions of one resource
            // get different keys.
            data.toString() + '-' + (options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        } else {
            data.toString()
        }
    }
}
