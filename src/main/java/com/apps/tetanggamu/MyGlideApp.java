package com.apps.tetanggamu;

import imageloading.AppImageModule;

public final class MyGlideApp extends AppImageModule {
}
