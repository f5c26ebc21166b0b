package com.apps.tetanggamu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.Supplier;

/** Test helpers: wait for the app's answers from the backend stand-in by idling the main looper, with a bound. */
public final class Ui {
    private Ui() {
    }

    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits for the activity to start its next screen, and gives that screen's intent. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(next.getComponent());
        return next;
    }
}
