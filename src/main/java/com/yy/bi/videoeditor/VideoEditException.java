/*
 * Checked exception that carries an optional prefix tag next to a cause or a message; toString
 * puts the tag in front.
 */
package com.yy.bi.videoeditor;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public class VideoEditException extends Exception {
    public String prefix;

    public VideoEditException(String prefix, Throwable cause) {
        super(cause);
        this.prefix = prefix;
    }

    public VideoEditException(String prefix, String message) {
        super(message);
        this.prefix = prefix;
    }

    /**
     * A null or empty prefix leaves Throwable's text unchanged; prefix "decode" gives
     * "decode,com.yy.bi.videoeditor.VideoEditException: msg".
     */
    @NotNull
    @Override
    public String toString() {
        String temp = super.toString();

        return !TextUtils.isEmpty(this.prefix) ? this.prefix + "," + temp : temp;
    }
}
