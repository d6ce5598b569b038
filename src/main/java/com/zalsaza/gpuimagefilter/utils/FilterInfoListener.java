package com.zalsaza.gpuimagefilter.utils;

/** Listener that a session keeps for its filter group. */
public interface FilterInfoListener {
}
