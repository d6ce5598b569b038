package com.yy.hiidostatis.api;

/**
 * Stand-in for the statistics SDK's online configuration entry: a key and its value.
 */
public class ConfigOption {
    public String key;
    public String value;
}
