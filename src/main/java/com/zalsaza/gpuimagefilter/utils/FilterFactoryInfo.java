package com.zalsaza.gpuimagefilter.utils;

public class FilterFactoryInfo {
    public Class filterClass;
    public Class parameterClass;
}
