package app.helper;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * One launcher registered up front (before the caller is started), with the callback given at
 * each launch instead of at registration.
 */
public class ActivityResultHelper<I, O> {
    private final ActivityResultLauncher<I> launcher;
    private ActivityResultCallback<O> callback;

    private ActivityResultHelper(ActivityResultCaller caller, ActivityResultContract<I, O> contract) {
        launcher = caller.registerForActivityResult(contract, this::onResult);
    }

    /** Starts activities for a result; register while the caller is being created. */
    public static ActivityResultHelper<Intent, ActivityResult> register(ActivityResultCaller caller) {
        return new ActivityResultHelper<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(I input, ActivityResultCallback<O> callback) {
        this.callback = callback;
        launcher.launch(input);
    }

    private void onResult(O result) {
        if (callback != null) {
            callback.onActivityResult(result);
        }
    }
}
