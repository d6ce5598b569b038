package com.zalsaza.gpuimagefilter.utils;

public final class FilterConstants {
    /** Key of a message for the effect in a parameter's private conf. */
    public static final String MESSAGE_KEY = "key_message";

    private FilterConstants() {
    }
}
