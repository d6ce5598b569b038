/*
 * Maps a MediaFormat's MIME type to an integer codec id: 6 for video/avc, 7 for video/hevc, and 0
 * for anything else, including a null format or a missing or empty MIME string.
 */
package app.codec;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CodecTypeResolver {
    public static int getVideoCodecId(MediaFormat newFormat) {
        if (null == newFormat) {
            return 0;
        }

        final String mime = newFormat.getString(MediaFormat.KEY_MIME);
        if (null == mime || mime.isEmpty()) {
            return 0;
        }

        if ("video/avc".equals(mime)) {
            return 6;
        }

        if ("video/hevc".equals(mime)) {
            return 7;
        }

        return 0;

    }
}
