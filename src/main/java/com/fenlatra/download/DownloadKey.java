package com.fenlatra.download;

import android.text.TextUtils;

/**
 * Equal only when both keys are non-empty and the same.
 */
public class DownloadKey {

    public String key;

    public DownloadKey() {

    }

    @Override
    public boolean equals(Object o) {
        // Any other type, including null, fails the instanceof check and is unequal.
        if (!(o instanceof DownloadKey)) {
            return false;
        } else {
            DownloadKey another = (DownloadKey) o;
            return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(another.key) && TextUtils.equals(key, another.key);
        }
    }

}
