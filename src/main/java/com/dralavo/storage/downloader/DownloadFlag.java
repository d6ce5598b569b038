/*
 * Empty marker annotation kept only in source, not class files.
 */
package com.dralavo.storage.downloader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DownloadFlag {

}
