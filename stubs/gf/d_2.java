// Stands in for an unnamed AsyncTask-like helper (obfuscated gf.d_2): e(param) runs k() on the caller's thread, then
// d(param) on a background thread; a failure of d is delivered to i(Exception) on the main thread.
package gf;

import android.os.Handler;
import android.os.Looper;

public abstract class d_2<P, Pr, R> {
    protected abstract void k();

    protected abstract R d(P param);

    protected abstract void i(Exception e);

    public final void e(P param) {
        k();
        new Thread(() -> {
            try {
                d(param);
            } catch (Exception ex) {
                new Handler(Looper.getMainLooper()).post(() -> i(ex));
            }
        }).start();
    }
}
