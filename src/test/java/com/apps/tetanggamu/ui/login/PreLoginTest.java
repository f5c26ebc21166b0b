package com.apps.tetanggamu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.util.LanguageHelper;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.Ui;
import com.hbb20.CountryCodePicker;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        MyApplication.getInstance().language = "";
        Locale.setDefault(locale);
    }

    @Test
    public void picksIndonesianThenGoesOnToLogIn() throws Exception {
        ActivityController<PreLoginActivity> screen = Robolectric.buildActivity(PreLoginActivity.class).setup();
        ((CountryCodePicker) screen.get().findViewById(R.id.ccp)).setCountryForNameCode("ID");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("in", LanguageHelper.getLanguage());

        PreLoginActivity recreated = screen.get();
        assertEquals("ID", ((CountryCodePicker) recreated.findViewById(R.id.ccp)).getSelectedCountryNameCode());
        assertEquals("Mulai", ((TextView) recreated.findViewById(R.id.start)).getText().toString());
        recreated.findViewById(R.id.start).performClick();
        assertEquals(LoginActivity.class.getName(), Ui.nextScreen(recreated).getComponent().getClassName());
    }
}
