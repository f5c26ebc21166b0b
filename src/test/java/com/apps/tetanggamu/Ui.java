package com.apps.tetanggamu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import picker.ImagePickerActivity;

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

    /** Pulls this swipe container down: its refresh listener runs, and the second that the lists wait before reloading passes. */
    public static void pull(View swipeContainer) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeContainer)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the activity to start its next screen, and gives that screen's intent. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(next.getComponent());
        return next;
    }

    /**
     * Picks an image as a user does after tapping "Add photo": the picker screen that the tap started for a result
     * opens the system chooser, the chooser answers with a small PNG, and the host hands the picker's result back to
     * the screen that asked.
     */
    public static void pick(Activity caller) throws IOException {
        File image = new File(caller.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), request.getComponent().getClassName());
        ImagePickerActivity screen = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        ShadowActivity picker = shadowOf(screen);
        picker.receiveResult(picker.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(request, picker.getResultCode(), picker.getResultIntent());
    }
}
