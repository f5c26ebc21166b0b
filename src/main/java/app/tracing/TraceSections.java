/*
 * Static wrappers for android.os.Trace sections; begin and end calls must pair on one thread.
 */
package app.tracing;

import android.os.Trace;

public final class TraceSections {
    public static void endTrace() {
        Trace.endSection();
    }

    public static void beginTrace(String name) {
        Trace.beginSection(name);
    }
}
