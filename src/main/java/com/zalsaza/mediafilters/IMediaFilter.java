package com.zalsaza.mediafilters;

public interface IMediaFilter {
    String TAG = "MediaFilter";
}
