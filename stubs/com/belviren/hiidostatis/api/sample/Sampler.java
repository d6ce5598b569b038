package com.belviren.hiidostatis.api.sample;

/**
 * Stand-in for the push-side statistics SDK's sampling settings; no sampling is set, so every
 * event is sent.
 */
public class Sampler {
}
