package com.yy.hiidostatis.api.sample;

/**
 * Stand-in for the statistics SDK's sampling settings; no sampling is set, so every event is sent.
 */
public class SampleConfig {
}
