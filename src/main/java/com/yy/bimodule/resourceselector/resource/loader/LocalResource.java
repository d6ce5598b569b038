package com.yy.bimodule.resourceselector.resource.loader;

import java.io.File;
import java.io.Serializable;
import java.net.URLConnection;

/**
 * One photo (type 1) or video (type 2) of the gallery. The natural order is newest first.
 */
public class LocalResource implements Serializable, Comparable<LocalResource> {

    public int type;
    public String path;
    public long fileLength;
    public long dateAdded;
    public long durationMs;
    public String mimeType;
    public boolean isFromOnline;
    public OnlineImageWrap onLineImage;

    public LocalResource() {
    }

    public LocalResource(int type, String path, long fileLength, long dateAdded, long durationMs, String mimeType) {
        this.type = type;
        this.path = path;
        this.fileLength = fileLength;
        this.dateAdded = dateAdded;
        this.durationMs = durationMs;
        this.mimeType = mimeType;
    }

    public static LocalResource createImageTypeLocalResource(File file) {
        return new LocalResource(1, file.getAbsolutePath(), file.length(), file.lastModified(), 0L,
                URLConnection.guessContentTypeFromName(file.getName()));
    }

    public LocalResource copy() {
        LocalResource res = new LocalResource(type, path, fileLength, dateAdded, durationMs, mimeType);
        res.isFromOnline = isFromOnline;
        res.onLineImage = onLineImage;
        return res;
    }

    @Override
    public int compareTo(LocalResource o) {
        return Long.compare(o.dateAdded, dateAdded);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalResource)) return false;
        LocalResource other = (LocalResource) o;
        return type == other.type && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * type + (path != null ? path.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LocalResource{type=" + type + ", path=" + path + "}";
    }
}
