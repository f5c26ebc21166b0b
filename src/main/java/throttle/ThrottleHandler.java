package throttle;

import android.os.Handler;

import androidx.annotation.NonNull;

/**
 * Handler that runs a keyed callback once a given delay has elapsed,
 * keeping at most one run pending at a time
 *
 */
public class ThrottleHandler extends Handler implements Runnable {
    private final Listener callback;
    private final ThrottleController throttler;
    private final String key;

    public ThrottleHandler(@NonNull String key, @NonNull Listener callback) {
        // The no-argument Handler binds to the looper of the constructing thread, which must have
        // one.
        super();
        this.key = key;
        // The controller holds this handler so it can post and remove this same Runnable.
        this.throttler = new ThrottleController(this);
        this.callback = callback;
    }

    public void trigger(long delay) {
        this.throttler.start(delay);
    }

    long currentTime() {
        return System.currentTimeMillis();
    }

    void schedule(long delay) {
        // Posts itself, so run() fires the listener on this handler's looper.
        this.postDelayed(this, delay);
    }

    public void cancel() {
        this.throttler.stop();
    }

    void unschedule() {
        // Removes only queued posts of this Runnable; any other messages on the handler stay.
        this.removeCallbacks(this);
    }

    @Override
    public void run() {
        this.throttler.stop();
        callback.onFired(key);
    }

    public interface Listener {
        /**
         * Callback fired once the delay passed to trigger has elapsed
         * @param key The key passed during handler creation
         */
        void onFired(@NonNull String key);
    }
}
