package app.coroutines;

import de.l_2;

import kotlinx.coroutines.internal.g;

import ud.o_2;
import ud.p_2;
import ud.v;

import wd.d_2;

public final class CoroutineStarter {
    /**
     * Hands the failure to completion, then always rethrows, because the throw inside try is
     * caught and passed through sneakyThrow. If resumeWith itself throws, that throwable
     * propagates instead.
     */
    private static final void resumeWithException(d_2<?> completion, Throwable exception) {
        try {
            o_2.a_2 companion = o_2.b;
            completion.resumeWith(o_2.a(p_2.a(exception)));
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final <R, T> void startCoroutineCatching(
            de.p_2<? super R, ? super d_2<? super T>, ? extends Object> block,
            R receiver,
            d_2<? super T> completion,
            l_2<? super Throwable, v> onCancellation) {
        // Any throwable from wrapping or starting the block goes to completion and is then
        // rethrown.
        try {
            d_2 continuation = xd.b_2.b(xd.b_2.a(block, receiver, completion));
            o_2.a_2 companion = o_2.b;
            g.b(continuation, o_2.a(v.a), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    public static void startCoroutineCatchingWithDefaults(
            de.p_2 block,
            Object receiver,
            d_2 completion,
            l_2 onCancellation,
            int mask,
            Object unused
    ) {
        // Bit 4 of mask turns onCancellation into null. Other bits and the last argument are
        // ignored.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineCatching(block, receiver, completion, onCancellation);
    }

    public static final void startCoroutineCatchingUnit(d_2<? super v> continuation, d_2<?> completion) {
        try {
            d_2 intercepted = xd.b_2.b(continuation);
            o_2.a_2 companion = o_2.b;
            g.c(intercepted, o_2.a(v.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
