package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's custom I/O scheme handler (registered by scheme). */
public interface SkyIOContextClass {
}
