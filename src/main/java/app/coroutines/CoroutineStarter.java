/*
 * Starts a suspending block on a receiver so that its first step goes through the context's
 * interceptor as a cancellable resume. If creating or starting the coroutine throws, the
 * completion is resumed with a failure holding that throwable, and the throwable is rethrown
 * unchecked. The defaults variant nulls onCancellation when the 4 bit of its mask is set and then
 * delegates. The Unit variant starts an already created continuation the same way.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineStarter {
    /**
     * Resumes completion with a failed Result, then throws the exception inside the try so the
     * catch can rethrow it through sneakyThrow without a throws clause. If resumeWith itself
     * throws, that throwable is the one that propagates.
     */
    private static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(ResultKt.createFailure(exception));
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final <R, T> void startCoroutineCatching(
            Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver,
            Continuation<? super T> completion,
            Function1<? super Throwable, Unit> onCancellation) {
        try {
            // The coroutine is created unstarted and then wrapped by the context's interceptor, so
            // the resume below runs on that interceptor's dispatcher.
            Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            // Resuming with Unit runs the block's first step; onCancellation is handed to the
            // cancellable resume unchanged and may be null.
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    public static void startCoroutineCatchingWithDefaults(
            Function2 block,
            Object receiver,
            Continuation completion,
            Function1 onCancellation,
            int mask,
            Object unused
    ) {
        // For example, mask 4 or 6 replaces onCancellation with null, while mask 0 or 3 passes the
        // caller's value through.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineCatching(block, receiver, completion, onCancellation);
    }

    /**
     * Intercepts and starts a continuation that already exists, with no cancellation handler.
     * Failures are reported to completion, which can be a different object from continuation.
     */
    public static final void startCoroutineCatchingUnit(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }

    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged. The RuntimeException return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
