package com.zalsaza.gpuimagefilter.utils;

public interface Duplicable<T> {
    boolean isDupable();

    T duplicate();
}
