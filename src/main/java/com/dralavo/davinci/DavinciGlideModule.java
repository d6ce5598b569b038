package com.dralavo.davinci;

import com.bumptech.glide.module.d_2;

/**
 * The annotation on this empty Glide module subclass is what registers it.
 */
@f0.c_2
public class DavinciGlideModule extends d_2 {
}
