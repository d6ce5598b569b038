/*
 * Checked exception whose toString puts the tag and a comma before the usual description; a null
 * or empty tag leaves the description unchanged.
 */
package com.fenlatra.download;

import android.text.TextUtils;

public class UnZipException extends Exception {

    public String tag;

    public UnZipException(String tag, Throwable cause) {
        super(cause);
        this.tag = tag;
    }

    @Override
    public String toString() {
        String msg = super.toString();
        return !TextUtils.isEmpty(tag) ? tag + "," + msg : msg;
    }
}
