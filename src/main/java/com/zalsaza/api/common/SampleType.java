package com.zalsaza.api.common;

public enum SampleType {
    VIDEO
}
