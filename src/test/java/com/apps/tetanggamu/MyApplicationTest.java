package com.apps.tetanggamu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.config.AppConfig;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void bootsWithApiClientStorageAndCache() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertNotNull(app.apiClient);
        assertNotNull(app.httpClient);

        AppUtils.putStoredValue(AppConfig.languageSettingKey, "id");
        assertEquals("id", AppUtils.getStoredValue(AppConfig.languageSettingKey));

        app.putCachedValue(AppConfig.groupsCacheKey, "page-1", "cached");
        assertEquals("cached", app.getCachedValue(AppConfig.groupsCacheKey, "page-1"));
        app.removeCachedValue(AppConfig.groupsCacheKey, "page-1");
        assertNull(app.getCachedValue(AppConfig.groupsCacheKey, "page-1"));
    }
}
