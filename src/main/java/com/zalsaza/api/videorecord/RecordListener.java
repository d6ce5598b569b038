package com.zalsaza.api.videorecord;

/** Listener of a recording session, kept by its filter group. */
public interface RecordListener {
}
