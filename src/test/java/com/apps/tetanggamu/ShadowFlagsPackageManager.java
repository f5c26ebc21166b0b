package com.apps.tetanggamu;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric 4.18 answers getActivityInfo(ComponentName, int) but not the API 33 ComponentInfoFlags form that
 * AppUtils.getAppLabel (every screen with a toolbar) calls; this hands the one on to the other. Set in robolectric.properties.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowFlagsPackageManager extends ShadowApplicationPackageManager {
    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    protected ActivityInfo getActivityInfo(ComponentName component, PackageManager.ComponentInfoFlags flags)
            throws PackageManager.NameNotFoundException {
        return getActivityInfo(component, (int) flags.getValue());
    }
}
