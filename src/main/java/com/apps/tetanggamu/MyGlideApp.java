/*
 * Registers the app's Glide module so Glide generates its app-wide API.
 */
package com.apps.tetanggamu;

import com.bumptech.glide.module.AppGlideModule;

public final class MyGlideApp extends AppGlideModule {
}
