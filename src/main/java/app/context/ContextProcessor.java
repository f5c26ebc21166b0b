/*
 * Hands out the Application context, which it holds strongly, and the current Activity or
 * Fragment, which it holds only through weak references so that either can be collected once gone.
 */
package app.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public class ContextProcessor {

    private WeakReference<Activity> activity;
    private WeakReference<Fragment> fragment;
    private Context context;

    public ContextProcessor(Context context) {
        // Only an Application may sit in the strong field, so this object cannot keep an Activity
        // alive.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(
                    "ContextProcessor can only be initialized with Application!");
        }
        this.context = context;
        this.activity = new WeakReference<>(null);
        this.fragment = new WeakReference<>(null);
    }

    @Nullable
    public Activity getActivity() {
        if (activity.get() != null) {
            return activity.get();
        }

        if (fragment.get() != null) {
            if (fragment.get().getActivity() != null) {
                return fragment.get().getActivity();
            }
        }
        return null;
    }

    public ContextProcessor setActivity(Activity activity) {
        // Setting an activity drops any fragment reference.
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(null);
        return this;
    }

    public Context getContext() {
        return context;
    }

    @Nullable
    public Fragment getFragment() {
        return fragment.get();
    }
}
