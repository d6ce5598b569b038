/*
 * Registers the app's Glide module so Glide's annotation processor generates its app-level API.
 */
package com.dralavo.davinci;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class DavinciGlideModule extends AppGlideModule {
}
